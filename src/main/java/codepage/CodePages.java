/*
 * Catalogues the printer code pages this program knows and turns Unicode characters into the bytes
 * a printer expects for them. The codePages array pairs each code-page number with a printer table
 * number and a single-byte flag, and currentIndex picks one entry of it as the active page. Pages
 * covered by a Java charset get their charset name from javaCharsetName, while the five pages
 * accepted by hasCustomTable are encoded by encodeChar, which searches one of the int-pair tables
 * and may emit multi-byte sequences. isUnencodable runs that encoding as a probe for code page
 * 1258, and the remaining predicates classify code pages and combining characters.
 */
package codepage;

import java.util.Arrays;
import printer.command.ByteUtils;

public class CodePages {
    /**
     * One row of the code-page catalogue; all four fields are public and mutable, and the
     * constructor takes the flag first, then the printer index, then the code-page number.
     */
    public static class CodePage {
        /**
         * Index values repeat across entries: 1 appears for code pages 290, 932 and 936, so this
         * field alone does not identify a row.
         */
        public int index; // Used for printer index not code page number
        /**
         * The number that indexOfCodePage, javaCharsetName, hasCustomTable and encodeChar switch
         * on; ISO 8859-2 is packed into the single number 88592.
         */
        public int codePage;
        /**
         * In the shown table this is 1 for the first 27 rows and 0 for the last four rows (932,
         * 936, 950, 949).
         */
        public int singleByte;
        public String description;

        public CodePage(int sb, int i, int cp, String dsc) {
            singleByte = sb;
            index = i;
            codePage = cp;
            description = dsc;
        }
    }

    /**
     * Position in the codePages array, not a CodePage.index value; it starts at 0, which selects
     * the PC437 row, and is shared by every caller because it is public and static.
     */
    public static int currentIndex = 0;
    /**
     * Order matters: currentIndex and indexOfCodePage results are positions in this array, so
     * inserting or reordering rows changes what a stored index refers to.
     */
    public static CodePage[] codePages = {
            new CodePage(1, 0, 437, "PC437 - USA"),
            new CodePage(1, 2, 850, "PC850 - Multilingual"),
            new CodePage(1, 3, 860, "PC860 - Portuguese"),
            new CodePage(1, 4, 863, "PC863 - Canadian/Franch"),
            new CodePage(1, 5, 865, "PC865 - Nordic"),
            new CodePage(1, 19, 858, "PC858 - Euro"),
            new CodePage(1, 1, 290, "Katakana"),
            new CodePage(1, 13, 857, "PC857 - Turkish"),
            new CodePage(1, 14, 737, "PC737 - Greek"),
            new CodePage(1, 16, 1252, "ANSI Latin 1; Western European"),
            new CodePage(1, 17, 866, "PC866 - Cyrillic 2"),
            new CodePage(1, 18, 852, "PC852 - Latin 2"),
            new CodePage(1, 20, 874, "PC874 - Thai"),
            new CodePage(1, 32, 720, "WPC720 - Arabic"),
            new CodePage(1, 34, 855, "PC855 - Cyrillic"),
            new CodePage(1, 36, 862, "PC862 - Hebrew"),
            new CodePage(1, 37, 864, "PC864 - Arabic"),
            new CodePage(1, 39, 88592, "ISO 8859-2 - Central European; Central European (ISO)"),
            new CodePage(1, 44, 1125, "PC1125 - Ukrainian"),
            new CodePage(1, 45, 1250, "WPC1250 - Latin 2"),
            new CodePage(1, 46, 1251, "WPC1251 - Cyrillic"),
            new CodePage(1, 47, 1253, "WPC1253 - Greek"),
            new CodePage(1, 48, 1254, "WPC1254 - Turkish"),
            new CodePage(1, 49, 1255, "WPC1255 - Hebrew"),
            new CodePage(1, 50, 1256, "WPC1256 - Arabic"),
            new CodePage(1, 51, 1257, "WPC1257 - Baltic Rim"),
            new CodePage(1, 52, 1258, "WPC1258 - Vientamese"),
            new CodePage(0, 1, 932, "CP932 Japanese"),
            new CodePage(0, 1, 936, "GB18030"),
            new CodePage(0, 3, 950, "BIG5"),
            new CodePage(0, 2, 949, "CP949"),
    };

    /**
     * Joins the code-page numbers of codePages in array order, comma separated with no spaces; the
     * first three rows alone would give "437,850,860".
     */
    public static String codePageNumbers() {
        String s = "";
        int n = codePages.length;
        for (int i = 0; i < n; i++) {
            int num = codePages[i].codePage;
            // Rows whose number is 0 are dropped without leaving an empty slot between commas.
            if (num == 0) continue;
            // The empty check decides whether a comma is needed, so the result never starts with
            // one.
            if (s.isEmpty()) s = Integer.toString(num);
            else s += "," + Integer.toString(num);
        }
        return s;
    }

    /**
     * Reads codePages at currentIndex with no bounds check, so a currentIndex outside 0 to
     * codePages.length - 1 throws ArrayIndexOutOfBoundsException.
     */
    public static CodePage getCurrent() {
        return codePages[currentIndex];
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns true only when code page is 1258, c is 127 or more, and encoding the character
     * throws; every other case, including other code pages, returns false.
     */
    public static boolean isUnencodable(int codePage, int c) {
        // Values below 127 are never probed, and 127 itself reaches encodeChar's single-byte path,
        // so ASCII is always reported as encodable.
        if (!isVietnamese(codePage) || c < 127) return false;
        try {
            // The int is cast to char, so only its low 16 bits are probed.
            String s = (char) c + "";
            // For 1258 hasCustomTable is true, so encodeChar decides: 0x20AC yields byte 0x80 and
            // 7858 yields the seven-byte table switch, both false, while a value in neither
            // Vietnamese table throws "Char not found" and gives true.
            if (hasCustomTable(codePage)) encodeChar(codePage, s.charAt(0));
            else s.getBytes(javaCharsetName(codePage));
        } catch (Exception e) {
            // Any exception counts as unencodable, whether from encodeChar or from an unsupported
            // charset name in getBytes.
            return true;
        }
        return false;
    }

    /**
     * Pairs of Unicode value and byte used by encodeChar for code page 290, searched first match
     * wins. The run 65377 through 65439 maps in order onto 161 through 223, so those bytes are
     * shared with earlier entries such as 12290, which also gives 161.
     */
    public static final int[][] katakanaMap = {
        {9601, 128}, {9602, 129}, {9603, 130}, {9604, 131}, {9605, 132}, {9606, 133},
        {9607, 134}, {9608, 135}, {9615, 136}, {9614, 137}, {9613, 138}, {9612, 139}, {9611, 140}, {9610, 141},
        {9609, 142}, {9532, 143}, {9524, 144}, {9516, 145}, {9508, 146}, {9500, 147}, {9620, 148}, {9472, 149},
        {9474, 150}, {9621, 151}, {9484, 152}, {9488, 153}, {9492, 154}, {9496, 155}, {9581, 156}, {9582, 157},
        {9584, 158}, {9583, 159}, {32, 160}, {12290, 161}, {12300, 162}, {12301, 163}, {12289, 164}, {12539, 165},
        {12530, 166}, {12449, 167}, {12451, 168}, {12453, 169}, {12455, 170}, {12457, 171}, {12515, 172},
        {12517, 173}, {12519, 174}, {12483, 175}, {12540, 176}, {12450, 177}, {12452, 178}, {12454, 179},
        {12456, 180}, {12458, 181}, {12459, 182}, {12461, 183}, {12463, 184}, {12465, 185}, {12467, 186},
        {12469, 187}, {12471, 188}, {12473, 189}, {12475, 190}, {12477, 191}, {12479, 192}, {12481, 193},
        {12484, 194}, {12486, 195}, {12488, 196}, {12490, 197}, {12491, 198}, {12492, 199}, {12493, 200},
        {12494, 201}, {12495, 202}, {12498, 203}, {12501, 204}, {12504, 205}, {12507, 206}, {12510, 207},
        {12511, 208}, {12512, 209}, {12513, 210}, {12514, 211}, {12516, 212}, {12518, 213}, {12520, 214},
        {12521, 215}, {12522, 216}, {12523, 217}, {12524, 218}, {12525, 219}, {12527, 220}, {12531, 221},
        {12443, 222}, {12441, 222}, {12444, 223}, {12442, 223}, {12448, 224}, {9566, 225}, {9578, 226}, {9569, 227},
        {9698, 228}, {9699, 229}, {9701, 230}, {9700, 231}, {9824, 232}, {9829, 233}, {9830, 234}, {9827, 235},
        {8226, 236}, {9675, 237}, {9585, 238}, {9586, 239}, {9587, 240}, {20870, 241}, {24180, 242}, {26376, 243},
        {26085, 244}, {26178, 245}, {20998, 246}, {31186, 247}, {12306, 248}, {24066, 249}, {21306, 250},
        {30010, 251}, {26449, 252}, {20154, 253}, {9618, 254}, {0, 255}, {65377, 161}, {65378, 162}, {65379, 163},
        {65380, 164}, {65381, 165}, {65382, 166}, {65383, 167}, {65384, 168}, {65385, 169}, {65386, 170},
        {65387, 171}, {65388, 172}, {65389, 173}, {65390, 174}, {65391, 175}, {65392, 176}, {65393, 177},
        {65394, 178}, {65395, 179}, {65396, 180}, {65397, 181}, {65398, 182}, {65399, 183}, {65400, 184},
        {65401, 185}, {65402, 186}, {65403, 187}, {65404, 188}, {65405, 189}, {65406, 190}, {65407, 191},
        {65408, 192}, {65409, 193}, {65410, 194}, {65411, 195}, {65412, 196}, {65413, 197}, {65414, 198},
        {65415, 199}, {65416, 200}, {65417, 201}, {65418, 202}, {65419, 203}, {65420, 204}, {65421, 205},
        {65422, 206}, {65423, 207}, {65424, 208}, {65425, 209}, {65426, 210}, {65427, 211}, {65428, 212},
        {65429, 213}, {65430, 214}, {65431, 215}, {65432, 216}, {65433, 217}, {65434, 218}, {65435, 219},
        {65436, 220}, {65437, 221}, {65438, 222}, {65439, 223},
    };

    /**
     * Fallback for code page 1258: a character missing from vietnameseMap is looked up here and
     * printed from the printer table named in encodeChar. Positions include values below 0x80 (2,
     * 5, 6, 20, 25, 30), which are only reachable through that table switch.
     */
    public static final int[][] vietnameseDiacriticMap = {
        {7858, 2}, {7860, 5}, {7850, 6}, {7926, 20}, {7928, 25}, {7924, 30},
        {7840, 128}, {7854, 129}, {7856, 130}, {7862, 131}, {7844, 132}, {7846, 133}, {7848, 134}, {7852, 135},
        {7868, 136}, {7864, 137}, {7870, 138}, {7872, 139}, {7874, 140}, {7876, 141}, {7878, 142}, {7888, 143},
        {7890, 144}, {7892, 145}, {7894, 146}, {7896, 147}, {7906, 148}, {7898, 149}, {7900, 150}, {7902, 151},
        {7882, 152}, {7886, 153}, {7884, 154}, {7880, 155}, {7910, 156}, {360, 157}, {7908, 158}, {7922, 159},
        {213, 160}, {7855, 161}, {7857, 162}, {7863, 163}, {7845, 164}, {7847, 165}, {7849, 166}, {7853, 167},
        {7869, 168}, {7865, 169}, {7871, 170}, {7873, 171}, {7875, 172}, {7877, 173}, {7879, 174}, {7889, 175},
        {7891, 176}, {7893, 177}, {7895, 178}, {7904, 179}, {416, 180}, {7897, 181}, {7901, 182}, {7903, 183},
        {7883, 184}, {7920, 185}, {7912, 186}, {7914, 187}, {7916, 188}, {417, 189}, {7899, 190}, {431, 191},
        {192, 192}, {193, 193}, {194, 194}, {195, 195}, {7842, 196}, {258, 197}, {7859, 198}, {7861, 199},
        {200, 200}, {201, 201}, {202, 202}, {7866, 203}, {204, 204}, {205, 205}, {296, 206}, {7923, 207},
        {272, 208}, {7913, 209}, {210, 210}, {211, 211}, {212, 212}, {7841, 213}, {7927, 214}, {7915, 215},
        {7917, 216}, {217, 217}, {218, 218}, {7929, 219}, {7925, 220}, {221, 221}, {7905, 222}, {432, 223},
        {224, 224}, {225, 225}, {226, 226}, {227, 227}, {7843, 228}, {259, 229}, {7919, 230}, {7851, 231},
        {232, 232}, {233, 233}, {234, 234}, {7867, 235}, {236, 236}, {237, 237}, {297, 238}, {7881, 239},
        {273, 240}, {7921, 241}, {242, 242}, {243, 243}, {244, 244}, {245, 245}, {7887, 246}, {7885, 247},
        {7909, 248}, {249, 249}, {250, 250}, {361, 251}, {7911, 252}, {253, 253}, {7907, 254}, {7918, 255},
    };


    /**
     * Table for code page 874. Entries with Unicode 0 never match, because encodeChar only
     * searches for characters above 0x7F. Positions above 255 become two bytes, high then low, so
     * 40860 is emitted as 159 then 156; 3650 and 3648 each appear twice and only their first
     * entries are ever returned.
     */
    public static final int[][] thaiMap = {
        {3647, 123}, {3663, 124}, {3674, 125}, {3662, 126}, {3675, 127}, {0, 128},
        {0, 129}, {0, 130}, {0, 131}, {0, 132}, {0, 133}, {0, 134}, {0, 135}, {0, 136}, {0, 137}, {0, 138},
        {0, 139}, {0, 140}, {0, 141}, {0, 142}, {0, 143}, {3664, 144}, {3665, 145}, {3666, 146}, {3667, 147},
        {3668, 148}, {3669, 149}, {3670, 150}, {3671, 151}, {3672, 152}, {3673, 153}, {3587, 154}, {3589, 155},
        {3650, 40860}, {3651, 40861}, {3652, 40862}, {3648, 159}, {0, 160}, {3585, 161}, {3586, 162}, {3588, 163},
        {3590, 164}, {3591, 165}, {3592, 166}, {3593, 167}, {3594, 168}, {3595, 169}, {3596, 170}, {3597, 171},
        {3598, 172}, {3599, 173}, {3600, 174}, {3601, 175}, {3602, 176}, {3603, 177}, {3604, 178}, {3605, 179},
        {3606, 180}, {3607, 181}, {3608, 182}, {3609, 183}, {3610, 184}, {3611, 185}, {3612, 186}, {3613, 187},
        {3614, 188}, {3615, 189}, {3616, 190}, {3617, 191}, {3618, 192}, {3619, 193}, {3620, 194}, {3621, 195},
        {3623, 196}, {3624, 197}, {3625, 198}, {3626, 199}, {3627, 200}, {3628, 201}, {3629, 202}, {3630, 203},
        {3632, 204}, {3622, 205}, {3634, 206}, {3635, 207}, {3648, 208}, {3649, 209}, {3650, 210}, {3651, 211},
        {3652, 212}, {3654, 213}, {3631, 214}, {3640, 215}, {3641, 216}, {3636, 217}, {3637, 218}, {3638, 219},
        {3639, 220}, {3633, 221}, {3661, 222}, {3655, 223}, {3656, 224}, {3657, 225}, {3658, 226}, {3659, 227},
        {3660, 228}, {3642, 229}, {0, 230}, {0, 231}, {0, 232}, {0, 233}, {0, 234}, {0, 235}, {0, 236}, {0, 237},
        {0, 238}, {0, 239}, {0, 240}, {0, 241}, {0, 242}, {0, 243}, {0, 244}, {0, 245}, {0, 246}, {0, 247},
        {0, 248}, {0, 249}, {0, 250}, {0, 251}, {0, 252}, {0, 253}, {0, 254}, {0, 255},
    };

    /**
     * Table for code page 1125 that gives every byte 0x80 through 0xFF exactly once, in ascending
     * byte order, so it is one-to-one and no two characters share a byte.
     */
    public static final int[][] ukrainianMap = {
        {0x0410, 0x80},
        {0x0411, 0x81},
        {0x0412, 0x82},
        {0x0413, 0x83},
        {0x0414, 0x84},
        {0x0415, 0x85},
        {0x0416, 0x86},
        {0x0417, 0x87},
        {0x0418, 0x88},
        {0x0419, 0x89},
        {0x041A, 0x8A},
        {0x041B, 0x8B},
        {0x041C, 0x8C},
        {0x041D, 0x8D},
        {0x041E, 0x8E},
        {0x041F, 0x8F},
        {0x0420, 0x90},
        {0x0421, 0x91},
        {0x0422, 0x92},
        {0x0423, 0x93},
        {0x0424, 0x94},
        {0x0425, 0x95},
        {0x0426, 0x96},
        {0x0427, 0x97},
        {0x0428, 0x98},
        {0x0429, 0x99},
        {0x042A, 0x9A},
        {0x042B, 0x9B},
        {0x042C, 0x9C},
        {0x042D, 0x9D},
        {0x042E, 0x9E},
        {0x042F, 0x9F},

        {0x0430, 0xA0},
        {0x0431, 0xA1},
        {0x0432, 0xA2},
        {0x0433, 0xA3},
        {0x0434, 0xA4},
        {0x0435, 0xA5},
        {0x0436, 0xA6},
        {0x0437, 0xA7},
        {0x0438, 0xA8},
        {0x0439, 0xA9},
        {0x043A, 0xAA},
        {0x043B, 0xAB},
        {0x043C, 0xAC},
        {0x043D, 0xAD},
        {0x043E, 0xAE},
        {0x043F, 0xAF},

        {0x2591, 0xB0},
        {0x2592, 0xB1},
        {0x2593, 0xB2},
        {0x2502, 0xB3},
        {0x2524, 0xB4},
        {0x2561, 0xB5},
        {0x2562, 0xB6},
        {0x2556, 0xB7},
        {0x2555, 0xB8},
        {0x2563, 0xB9},
        {0x2551, 0xBA},
        {0x2557, 0xBB},
        {0x255D, 0xBC},
        {0x255C, 0xBD},
        {0x255B, 0xBE},
        {0x2510, 0xBF},

        {0x2514, 0xC0},
        {0x2534, 0xC1},
        {0x252C, 0xC2},
        {0x251C, 0xC3},
        {0x2500, 0xC4},
        {0x253C, 0xC5},
        {0x255E, 0xC6},
        {0x255F, 0xC7},
        {0x255A, 0xC8},
        {0x2554, 0xC9},
        {0x2569, 0xCA},
        {0x2566, 0xCB},
        {0x2560, 0xCC},
        {0x2550, 0xCD},
        {0x256C, 0xCE},
        {0x2567, 0xCF},

        {0x2568, 0xD0},
        {0x2564, 0xD1},
        {0x2565, 0xD2},
        {0x2559, 0xD3},
        {0x2558, 0xD4},
        {0x2552, 0xD5},
        {0x2553, 0xD6},
        {0x256B, 0xD7},
        {0x256A, 0xD8},
        {0x2518, 0xD9},
        {0x250C, 0xDA},
        {0x2588, 0xDB},
        {0x2584, 0xDC},
        {0x258C, 0xDD},
        {0x2590, 0xDE},
        {0x2580, 0xDF},

        {0x0440, 0xE0},
        {0x0441, 0xE1},
        {0x0442, 0xE2},
        {0x0443, 0xE3},
        {0x0444, 0xE4},
        {0x0445, 0xE5},
        {0x0446, 0xE6},
        {0x0447, 0xE7},
        {0x0448, 0xE8},
        {0x0449, 0xE9},
        {0x044A, 0xEA},
        {0x044B, 0xEB},
        {0x044C, 0xEC},
        {0x044D, 0xED},
        {0x044E, 0xEE},
        {0x044F, 0xEF},

        {0x0401, 0xF0},
        {0x0451, 0xF1},
        {0x0490, 0xF2},
        {0x0491, 0xF3},
        {0x0404, 0xF4},
        {0x0454, 0xF5},
        {0x0406, 0xF6},
        {0x0456, 0xF7},
        {0x0407, 0xF8},
        {0x0457, 0xF9},
        {0x00B7, 0xFA},
        {0x221A, 0xFB},
        {0x2116, 0xFC},
        {0x00A4, 0xFD},
        {0x25A0, 0xFE},
        {0x00A0, 0xFF},
    };

    /**
     * Table for code page 864 in which several Unicode values share one byte, e.g. 65233 and 65234
     * both give 186. For some values, including the first four entries, encodeChar does not emit
     * the stored position but a sequence of its own.
     */
    public static final int[][] arabicMap = {
        {65273, 136}, {65274, 136}, {65161, 136}, {65162, 136}, {176, 128}, {183, 129},
        {8729, 130}, {8730, 131}, {9618, 132}, {9472, 133}, {9474, 134}, {65512, 134}, {9532, 135}, {9508, 136},
        {9516, 137}, {9500, 138}, {9524, 139}, {9488, 140}, {9484, 141}, {9492, 142}, {9496, 143}, {946, 144},
        {8734, 145}, {966, 146}, {177, 147}, {189, 148}, {188, 149}, {8776, 150}, {171, 151}, {187, 152},
        {65271, 153}, {65272, 154}, {65275, 157}, {65276, 158}, {8203, 159}, {173, 161}, {65154, 162}, {65156, 165},
        {65159, 168}, {65160, 168}, {65166, 168}, {65167, 169}, {65168, 169}, {65173, 170}, {65174, 170},
        {65177, 171}, {65178, 171}, {1548, 172}, {65181, 173}, {65182, 173}, {65185, 174}, {65186, 174},
        {65189, 175}, {65190, 175}, {1632, 176}, {1633, 177}, {1634, 178}, {1635, 179}, {1636, 180}, {1637, 181},
        {1638, 182}, {1639, 183}, {1640, 184}, {1641, 185}, {65233, 186}, {65234, 186}, {1563, 187}, {65201, 188},
        {65202, 188}, {65205, 189}, {65206, 189}, {65209, 190}, {65210, 190}, {1567, 191}, {162, 192}, {65152, 193},
        {1569, 193}, {65153, 194}, {1570, 194}, {65155, 195}, {1571, 195}, {65157, 196}, {65158, 196}, {1572, 196},
        {65226, 197}, {65163, 198}, {65164, 198}, {1574, 198}, {65165, 199}, {1575, 199}, {65169, 200},
        {65170, 200}, {1576, 200}, {65171, 201}, {65172, 201}, {1577, 201}, {65175, 202}, {65176, 202}, {1578, 202},
        {65179, 203}, {65180, 203}, {1579, 203}, {65183, 204}, {65184, 204}, {1580, 204}, {65187, 205},
        {65188, 205}, {1581, 205}, {65191, 206}, {65192, 206}, {1582, 206}, {65193, 207}, {65194, 207}, {1583, 207},
        {65195, 208}, {65196, 208}, {1584, 208}, {65197, 209}, {65198, 209}, {1585, 209}, {65199, 210},
        {65200, 210}, {1586, 210}, {65203, 211}, {65204, 211}, {1587, 211}, {65207, 212}, {65208, 212}, {1588, 212},
        {65211, 213}, {65212, 213}, {1589, 213}, {65215, 214}, {65216, 214}, {1590, 214}, {65217, 215},
        {65218, 215}, {65219, 215}, {65220, 215}, {1591, 215}, {65221, 216}, {65222, 216}, {65223, 216},
        {65224, 216}, {1592, 216}, {65227, 217}, {1593, 217}, {65231, 218}, {1594, 218}, {166, 219}, {172, 220},
        {247, 221}, {215, 222}, {65225, 223}, {1600, 224}, {65235, 225}, {65236, 225}, {1601, 225}, {65239, 226},
        {65240, 226}, {1602, 226}, {65243, 227}, {65244, 227}, {1603, 227}, {65247, 228}, {65248, 228}, {1604, 228},
        {65251, 229}, {65252, 229}, {1605, 229}, {65255, 230}, {65256, 230}, {1606, 230}, {65259, 231}, {1607, 231},
        {65261, 232}, {65262, 232}, {1608, 232}, {65263, 233}, {1609, 233}, {65267, 234}, {65268, 234},
        {65213, 235}, {65214, 235}, {65228, 236}, {65230, 237}, {65229, 238}, {65249, 239}, {65250, 239},
        {65149, 240}, {1617, 241}, {65148, 241}, {65253, 242}, {65254, 242}, {65257, 243}, {65258, 243},
        {65260, 244}, {65264, 245}, {65266, 246}, {65232, 247}, {65237, 248}, {65238, 248}, {65269, 249},
        {65270, 250}, {65245, 251}, {65246, 251}, {65241, 252}, {65242, 252}, {1610, 253}, {65265, 253},
        {9632, 254}, {65517, 254},
    };

    /**
     * Table for code page 1258 covering bytes 0x80 through 0xFF in order. Rows with Unicode 0 keep
     * the byte sequence complete but never match, and 0x88 is reached from both 0x02C6 and 0x0302.
     */
    public static final int[][] vietnameseMap = {
        {0x20AC,0x80},
        {0,0x81},
        {0x201A,0x82},
        {0x0192,0x83},
        {0x201E,0x84},
        {0x2026,0x85},
        {0x2020,0x86},
        {0x2021,0x87},
        {0x02C6,0x88},
        {0x0302,0x88},
        {0x2030,0x89},
        {0,0x8a},
        {0x2039,0x8b},
        {0x0152,0x8c},
        {0,0x8d},
        {0,0x8e},
        {0,0x8f},
        {0,0x90},
        {0x2018,0x91},
        {0x2019,0x92},
        {0x201C,0x93},
        {0x201D,0x94},
        {0x2022,0x95},
        {0x2013,0x96},
        {0x2014,0x97},
        {0x02DC,0x98},
        {0x2122,0x99},
        {0,0x9a},
        {0x203A,0x9b},
        {0x0153,0x9c},
        {0,0x9d},
        {0,0x9e},
        {0x0178,0x9f},
        {0,0xa0},
        {0x00A1,0xa1},
        {0x00A2,0xa2},
        {0x00A3,0xa3},
        {0x00A4,0xa4},
        {0x00A5,0xa5},
        {0x00A6,0xa6},
        {0x00A7,0xa7},
        {0x00A8,0xa8},
        {0x00A9,0xa9},
        {0x00AA,0xaa},
        {0x00AB,0xab},
        {0x00AC,0xac},
        {0,0xad},
        {0x00AE,0xae},
        {0x00AF,0xaf},
        {0x00B0,0xb0},
        {0x00B1,0xb1},
        {0x00B2,0xb2},
        {0x00B3,0xb3},
        {0x00B4,0xb4},
        {0x03BC,0xb5},
        {0x00B6,0xb6},
        {0x00B7,0xb7},
        {0x00B8,0xb8},
        {0x00B9,0xb9},
        {0x00BA,0xba},
        {0x00BB,0xbb},
        {0x00BC,0xbc},
        {0x00BD,0xbd},
        {0x00BE,0xbe},
        {0x00BF,0xbf},
        {0x00C0,0xc0},
        {0x00C1,0xc1},
        {0x00C2,0xc2},
        {0x0102,0xc3},
        {0x00C4,0xc4},
        {0x00C5,0xc5},
        {0x00C6,0xc6},
        {0x00C7,0xc7},
        {0x00C8,0xc8},
        {0x00C9,0xc9},
        {0x00CA,0xca},
        {0x00CB,0xcb},
        {0x0300,0xcc},
        {0x00CD,0xcd},
        {0x00CE,0xce},
        {0x00CF,0xcf},
        {0x0110,0xd0},
        {0x00D1,0xd1},
        {0x0309,0xd2},
        {0x00D3,0xd3},
        {0x00D4,0xd4},
        {0x01A0,0xd5},
        {0x00D6,0xd6},
        {0x00D7,0xd7},
        {0x00D8,0xd8},
        {0x00D9,0xd9},
        {0x00DA,0xda},
        {0x00DB,0xdb},
        {0x00DC,0xdc},
        {0x01AF,0xdd},
        {0x0303,0xde},
        {0x00DF,0xdf},
        {0x00E0,0xe0},
        {0x00E1,0xe1},
        {0x00E2,0xe2},
        {0x0103,0xe3},
        {0x00E4,0xe4},
        {0x00E5,0xe5},
        {0x00E6,0xe6},
        {0x00E7,0xe7},
        {0x00E8,0xe8},
        {0x00E9,0xe9},
        {0x00EA,0xea},
        {0x00EB,0xeb},
        {0x0301,0xec},
        {0x00ED,0xed},
        {0x00EE,0xee},
        {0x00EF,0xef},
        {0x0111,0xf0},
        {0x00F1,0xf1},
        {0x0323,0xf2},
        {0x00F3,0xf3},
        {0x00F4,0xf4},
        {0x01A1,0xf5},
        {0x00F6,0xf6},
        {0x00F7,0xf7},
        {0x00F8,0xf8},
        {0x00F9,0xf9},
        {0x00FA,0xfa},
        {0x00FB,0xfb},
        {0x00FC,0xfc},
        {0x01B0,0xfd},
        {0x20AB,0xfe},         // Symbol for dong currency
        {0xFF,0xff},
    };

    /**
     * Linear scan returning the position of the first row whose codePage equals cp, or -1 when
     * none does; on codePages, cp 850 gives 1.
     */
    public static int indexOfCodePage(CodePage[] loadedCodePages, int cp) {
        int n = loadedCodePages.length;
        for (int i = 0; i < n; i++) {
            if (loadedCodePages[i].codePage == cp) return i;
        }
        return -1;
    }

    /**
     * Returns the shared array itself, so changes made through the result are seen by getCurrent
     * and codePageNumbers.
     */
    public static CodePage[] getCodePages() { return codePages; }

    /**
     * Must stay in step with the table switch in encodeChar: these are exactly the five code pages
     * for which it has a table, and any other number makes encodeChar throw for non-ASCII input.
     */
    public static boolean hasCustomTable(int cp) {
        return cp == 290 || cp == 874 || cp == 1258 || cp == 1125 || cp == 864;
    }

    /**
     * Only 1258 counts, which is the one code page that also gets the diacritic fallback in
     * encodeChar and the probe in isUnencodable.
     */
    public static boolean isVietnamese(int cp) {
        return cp == 1258;
    }

    /**
     * Same join as codePageNumbers but over a caller-supplied array; rows with number 0 are
     * skipped and an empty or all-zero array gives an empty string.
     */
    public static String formatNumbers(CodePage[] loadedCodePages) {
        int n = loadedCodePages.length;
        String s = "";
        for (int i = 0; i < n; i++) {
            int num = loadedCodePages[i].codePage;
            if (num == 0) continue;
            if (s.isEmpty()) s = Integer.toString(num);
            else s += "," + Integer.toString(num);
        }
        return s;
    }

    /**
     * True for sixteen Thai code points, 0xE31 and 0xE34 to 0xE3A plus 0xE47 to 0xE4E; everything
     * else, including 0xE32 and 0xE33, returns false.
     */
    public static boolean isThaiCombining(int c) {
        switch (c) {
            case 0xe31:   // Mai han-akat
            case 0xe34:   // Sara i
            case 0xe35:   // Sara ii
            case 0xe36:   // Sara ue
            case 0xe37:   // Sara uee
            case 0xe38:   // Sara u
            case 0xe39:   // Sara uu
            case 0xe3a:   // Phinthu
            case 0xe47:
            case 0xe48:
            case 0xe49:
            case 0xe4a:
            case 0xe4b:
            case 0xe4c:
            case 0xe4d:
            case 0xe4e:
                return true;
        }
        return false;
    }

    public static boolean isCombiningMark(int c) {
        switch (c) {
            // These five are the combining marks that vietnameseMap gives bytes of their own:
            // 0x300 to 0xCC, 0x301 to 0xEC, 0x303 to 0xDE, 0x309 to 0xD2 and 0x323 to 0xF2.
            case 0x300:
            case 0x301:
            case 0x303:
            case 0x309:
            case 0x323:
            // The remaining cases are code points from the Unicode Hebrew block.
            case 0x5b1:
            case 0x5b2:
            case 0x5b3:
            case 0x5b4:
            case 0x5b5:
            case 0x5b6:
            case 0x5b7:
            case 0x5b8:
            case 0x5b9:
            case 0x5bb:
            case 0x5bc:
            case 0x5bd:
            case 0x5be:
            case 0x5bf:
            case 0x5c0:
            case 0x5c1:
            case 0x5c2:
            case 0x5c3:
            case 0x5f0:
            case 0x5f1:
            case 0x5f2:
            case 0x5f3:
            case 0x5f4:
                return true;
        }
        return false;
    }

    /**
     * Maps a code-page number to the name passed to String.getBytes. Any number not listed,
     * including 437, falls to the default "IBM437", so an unknown code page cannot be told apart
     * from the USA page by the result.
     */
    public static String javaCharsetName(int cp) {
        String name;
        switch (cp)  {
            case 290: name = "IBM290"; break;
            case 720: name = "x-IBM720"; break;
            case 737: name = "x-IBM737"; break;
            case 11:
            case 12:
            case 13:
            case 14: name = ""; break;
            case 775: name = "IBM775"; break;
            case 1048: name = "KZ-1048"; break;
            case 851: name = ""; break;
            case 853: name = ""; break;
            case 855: name = "IBM855"; break;
            case 857: name = "IBM857"; break;
            case 858: name = "IBM00858"; break;
            case 1118: name = "x-IBM1118"; break;
            case 1119: name = "x-IBM1119"; break;
            case 1250: name = "windows-1250"; break;
            case 1251: name = "windows-1251"; break;
            case 1252: name = "windows-1252"; break;
            case 1253: name = "windows-1253"; break;
            case 1254: name = "windows-1254"; break;
            case 1255: name = "windows-1255"; break;
            case 1256: name = "windows-1256"; break;
            case 1257: name = "windows-1257"; break;
            case 1258: name = "windows-1258"; break;
            case 850: name = "IBM850"; break;
            case 932: name = "windows-31j"; break;
            case 936: name = "GB18030"; break;
            case 949: name = "x-IBM949"; break;
            case 950: name = "IBM950"; break;

            case 16:
            case 18: name = ""; break;
            case 869: name = "IBM869"; break;
            case 860: name = "IBM860"; break;
            case 861: name = "IBM861"; break;
            case 862: name = "IBM862"; break;
            case 863: name = "IBM863"; break;
            case 864: name = "IBM864"; break;
            case 865: name = "IBM865"; break;
            case 866: name = "IBM866"; break;
            // Packed ISO numbers follow the same scheme as the 88592 row in codePages, the part
            // number appended after 8859.
            case 88597: name = "ISO-8859-7"; break;
            case 885915: name = "ISO-8859-15"; break;
            case 874: name = "IBM874"; break;
            case 88592: name = "ISO-8859-2"; break;
            case 1098: name = "x-IBM1098"; break;
            case 1125: name = "ibm-1125"; break;
            case 852:
                name = "IBM852";
                break;
            // Deliberate fall-through into default, so 437 and every unlisted number share one
            // name.
            case 437:
                // Default code page
            default: name = "IBM437"; break;
        }
        return name;
    }

    /**
     * Encodes one character for a code page with its own table. ASCII always becomes one byte;
     * anything else is searched in the table for cp, and the method throws when the page has no
     * table or the character has no usable position.
     */
    public static byte[] encodeChar(int cp, char c) throws Exception {
        // Checked before the table switch, so ASCII encodes even for code pages that would
        // otherwise throw "Codepage not supported".
        if (c <= 0x7f) {
            // For c at or below 0x7F the mask leaves the value unchanged.
            return new byte[]{ByteUtils.toByte(c & 0xff)};
        }
        int[][] table;
        switch (cp) {
            case 290: table = katakanaMap; break;
            case 864: table = arabicMap; break;
            case 874: table = thaiMap; break;
            case 1125: table = ukrainianMap; break;
            case 1258: table = vietnameseMap; break;
            default: table = null; break;
        }
        // Reached for every cp that hasCustomTable rejects.
        if (table == null) {
            throw new Exception("Codepage not supported");
        }
        // Code page 864 has its own loop because some Arabic values must be emitted as sequences
        // rather than the single stored position.
        if (cp == 864) {
            int n = table.length;
            for (int i = 0; i < n; i++) {
                int[] entry = table[i];
                int unicode = entry[0];
                int pos = entry[1];
                // The search stops at the first matching entry; the special cases below are
                // checked only after a match, so a value has to be in arabicMap for its override
                // to apply.
                if (unicode == c) {
                    // Some forms are printed as two glyphs overlaid with a backspace (0x08)
                    if (unicode == 65159) {
                        // The stored position 168 for 65159 is not used; the emitted bytes are
                        // 199, backspace, 155.
                        return new byte[]{ByteUtils.toByte(199), ByteUtils.toByte(8), ByteUtils.toByte(155)};
                    }
                    if (unicode == 65160) {
                        return new byte[]{ByteUtils.toByte(168), ByteUtils.toByte(8), ByteUtils.toByte(155)};
                    }
                    // 65273 and 65274 have 136 stored in arabicMap, but emit 157 or 158 followed
                    // by backspace and 155.
                    if (unicode == 65273) {
                        return new byte[]{ByteUtils.toByte(157), ByteUtils.toByte(8), ByteUtils.toByte(155)};
                    }
                    if (unicode == 65274) {
                        return new byte[]{ByteUtils.toByte(158), ByteUtils.toByte(8), ByteUtils.toByte(155)};
                    }
                    // Same overlay pattern ending in 156 instead of 155.
                    if (unicode == 65161) {
                        return new byte[]{ByteUtils.toByte(233), ByteUtils.toByte(8), ByteUtils.toByte(156)};
                    }
                    if (unicode == 65162) {
                        return new byte[]{ByteUtils.toByte(245), ByteUtils.toByte(8), ByteUtils.toByte(156)};
                    }
                    // Single-byte overrides: 65258 emits 166 rather than its stored 243, and 65172
                    // emits 255 rather than 201.
                    if (unicode == 65258) {
                        return new byte[]{ByteUtils.toByte(166)};
                    }
                    if (unicode == 65172) {
                        return new byte[]{ByteUtils.toByte(255)};
                    }
                    // The backspace comes first here, so byte 241 is drawn over the glyph printed
                    // just before it.
                    if (unicode == 1617) {
                        return new byte[]{ByteUtils.toByte(8), ByteUtils.toByte(241)};
                    }
                    // No zero-position check is made in this branch; any matching entry not caught
                    // above emits its stored position.
                    return new byte[]{ByteUtils.toByte(pos & 0xff)};
                }
            }
        } else {
            int n = table.length;
            for (int i = 0; i < n; i++) {
                int[] entry = table[i];
                int unicode = entry[0];
                int pos = entry[1];
                // First match wins, so for the Thai value 3650 the entry with 40860 is used and
                // the later one with 210 is never reached.
                if (unicode == c) {
                    // Throws instead of emitting a zero byte when the matched position is 0.
                    if (pos == 0) {
                        throw new Exception("Char found but position not found");
                    }
                    // Positions above 255 produce a two-byte code, high byte first: 40860 is
                    // 0x9F9C, giving 159 then 156.
                    return pos > 255 ? new byte[]{ByteUtils.toByte(pos >> 8 & 0xff), ByteUtils.toByte(pos & 0xff)}
                            : new byte[]{ByteUtils.toByte(pos & 0xff)};
                }
            }
        }
        // Only code page 1258 gets a second lookup; for every other page a failed search ends at
        // "Char not found".
        if (cp == 1258) {
            // Switch the printer to code page 6, print the char, then switch back to 52
            int n = vietnameseDiacriticMap.length;
            for (int i = 0; i < n; i++) {
                int[] entry = vietnameseDiacriticMap[i];
                int unicode = entry[0];
                int pos = entry[1];
                // A character listed in both Vietnamese tables, e.g. 192, is settled by
                // vietnameseMap first and yields the single byte 0xC0.
                if (unicode == c) {
                    // Bytes 27 and 116 precede each table number; the closing 52 matches the index
                    // of the 1258 row in codePages. For 7858 the result is 27, 116, 6, 2, 27, 116,
                    // 52.
                    return new byte[]{ByteUtils.toByte(27), ByteUtils.toByte(116), ByteUtils.toByte(6), ByteUtils.toByte(pos),
                            ByteUtils.toByte(27), ByteUtils.toByte(116), ByteUtils.toByte(52)};
                }
            }
        }
        // Also reached for code page 864 when no arabicMap entry matches.
        throw new Exception("Char not found");
    }

    /**
     * True only for the eight numbers listed below; the array is rebuilt and sorted on every call.
     */
    public static boolean isBidiCodePage(int cp) {
        int[] bidiCodePages = {
                1256, 864, 720, 1098, 862, 1255, 290, 20290,
        };
        // Arrays.binarySearch requires ascending order, and the literal is not sorted, so without
        // this step lookups of present values such as 290 could miss.
        Arrays.sort(bidiCodePages);
        // binarySearch returns a non-negative index exactly when cp is present, so the comparison
        // with 0 turns it into membership.
        return Arrays.binarySearch(bidiCodePages, cp) >= 0;
    }
}
