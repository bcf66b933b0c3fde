/*
 * Checks CustomException's text. The message reads "Function failed: Error <code>
 * (<description>)", toString returns the same text, and the detail string given to the constructor
 * never appears in it.
 */
package it.custom.printer.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class CustomExceptionTest extends UsbStandIn {

    @Test
    public void eachCodeHasItsOwnMessage() {
        CustomException e = new CustomException(CustomException.ERR_INITCOMMUNICATIONERROR, "port 3");
        assertEquals("Function failed: Error 8 (Init Communication Error)", e.getMessage());
        assertEquals(e.getMessage(), e.toString());
        // An exception built from text alone carries code 0 and an empty description.
        assertEquals("Function failed: Error 0 ()", new CustomException("text").getMessage());
        Set<String> texts = new HashSet<>();
        for (int code = 1; code <= CustomException.ERR_SMALL_BUFFER; code++) {
            String text = new CustomException(code).getErrorDescription(code);
            assertFalse("code " + code, text.isEmpty());
            texts.add(text);
        }
        // Codes 1 to ERR_SMALL_BUFFER give 13 different non-empty texts, and code 14 gives none.
        assertEquals(13, texts.size());
        assertEquals("", new CustomException(14).getErrorDescription(14));
    }
}
