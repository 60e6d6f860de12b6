// Stand-in for Minecraft: Font, the text metrics plus a built-in 5x7 bitmap font.
package net.minecraft.client.gui;

/** A monospaced font: every character is 6 px wide (5 px glyph, 1 px gap), lines are 9 px tall. */
public class Font {
    private static final int ADVANCE = 6;
    /**
     * Seven characters per glyph, one per row from the top: '0' plus the row's 5 bits, the left
     * pixel being the highest bit. ASCII 32..126 in order, then the characters of EXTRA.
     */
    private static final String GLYPHS = ""
        + "00000004444404:::0000::O:O::4?D>5N4HI248C3<BD8EB=44000002488842842224804E>E40044O440"
        + "0000<48000O00000000<<01248@0>ACEIA>4<4444>>A1248OO2421A>26:BO22O@N11A>68@NAA>O124888"
        + ">AA>AA>>AA?12<0<<0<<00<<0<48248@84200O0O008421248>A12404>A1=EE>>AAAOAANAANAAN>A@@@A>"
        + "LBAAABLO@@N@@OO@@N@@@>A@GAA?AAAOAAA>44444>72222B<ABDHDBA@@@@@@OAKEEAAAAAIECAA>AAAAA>"
        + "NAAN@@@>AAAEB=NAANDBA?@@>11NO444444AAAAAA>AAAAA:4AAAEEE:AA:4:AAAAA:444O1248@O>88888>"
        + "0@84210>22222>4:A0000000000O842000000>1?A?@@FIAAN00>@@A>11=CAA?00>AO@>698L8880?AA?1>"
        + "@@FIAAA40<444>20622B<@@BDHDB<44444>00JEEAA00FIAAA00>AAA>00NAN@@00=C?1100FI@@@00>@>1N"
        + "88L889600AAAC=00AAA:400AAEE:00A:4:A00AA?1>00O248O244844244444448442448008E200044>>O0"
        + "0O>>4408<>?><8042O2404>E44444::EAEO";
    private static final String EXTRA = "\u25B2\u25BC\u25B6\u2192\u2191\u26A0";
    private static final String BOX = "OAAAAAO";

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    /** The longest prefix of text whose width is at most maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / ADVANCE, 0, text.length()));
    }

    /**
     * The 5x7 pixels of c, row by row from the top, 5 bits a row: pixel (col, row) is bit
     * 34 - row * 5 - col. Characters without a glyph are a hollow box.
     */
    public long glyph(char c) {
        int extra = EXTRA.indexOf(c);
        int index = c >= 32 && c < 127 ? c - 32 : extra >= 0 ? 95 + extra : -1;
        String rows = index < 0 ? BOX : GLYPHS.substring(index * 7, index * 7 + 7);
        long bits = 0;
        for (int r = 0; r < 7; r++) bits = bits << 5 | (rows.charAt(r) - '0');
        return bits;
    }
}
