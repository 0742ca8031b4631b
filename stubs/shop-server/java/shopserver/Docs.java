/*
 * Stand-in for the shop's server, for development and tests only (not the real service).
 * Makes the small binary documents it hands out: solid-colour PNG placeholders and plain text PDFs.
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Docs {
    private Docs() {}

    private static final int[] PALETTE = {0x1F4E79, 0x2E8B57, 0xC0504D, 0xE3A21A, 0x7030A0, 0x17A2B8, 0x8C6D46, 0x5B9BD5};

    /** A size x size PNG of one colour, chosen from the name so each image keeps its own colour. */
    static byte[] png(String name, int size) {
        int rgb = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) z.write(row);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            ihdr[i] = (byte) (size >> (24 - 8 * i));
            ihdr[4 + i] = (byte) (size >> (24 - 8 * i));
        }
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static final int LINES_PER_PAGE = 52;

    /** A valid PDF (A4, Helvetica) with a bold title and the given text lines, paged as needed. */
    static byte[] pdf(String title, List<String> lines) {
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < Math.max(1, lines.size()); i += LINES_PER_PAGE)
            pages.add(lines.subList(Math.min(i, lines.size()), Math.min(i + LINES_PER_PAGE, lines.size())));
        int n = pages.size();
        // objects: 1 catalog, 2 pages, 3 font, 4 bold font, then page/content pairs
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(5 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < n; i++) {
            StringBuilder s = new StringBuilder("BT /F2 15 Tf 50 790 Td (" + esc(title) + (n > 1 ? "  (" + (i + 1) + "/" + n + ")" : "") + ") Tj ET\n");
            s.append("BT /F1 10 Tf 13 TL 50 762 Td\n");
            for (String l : pages.get(i)) s.append('(').append(esc(l)).append(") Tj T*\n");
            s.append("ET\n");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + s.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + s + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = out.size();
            out.writeBytes(((i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) x.append(String.format("%010d 00000 n \n", o));
        x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(x.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    /** Escapes PDF string syntax; characters outside Latin-1 become '?'. */
    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 255) b.append(c == '\t' ? ' ' : '?');
            else b.append(c);
        }
        return b.toString();
    }
}
