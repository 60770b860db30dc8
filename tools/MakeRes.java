// Placeholder art: one solid shape per drawable name, no drawn art.
// Заглушки: одна сплошная фигура на каждое имя; colours tell things and a control's states apart.
// Run once from the project root: java tools/MakeRes.java < tools/names.txt   (writes src/main/res/drawable-nodpi/NAME.png if missing)
// A line is NAME [WxH] [+]: WxH for an image a nine-slice painter cuts (larger than its insets) or that has a set ratio;
// + for a button image that the code puts no text on: only these carry a word (from the name). Solo las marcadas llevan palabra.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeRes {
    static final String[] STATES = {"pressed", "disabled", "on", "off", "active", "inactive", "selected", "focus", "normal"};
    static final Set<String> SKIP = new HashSet<>(Arrays.asList("an", "nc", "nn", "lw", "fb", "ind", "kid", "ic", "ui", "button", "btn", "bg", "nav", "female", "male"));

    public static void main(String[] a) throws IOException {
        System.setProperty("java.awt.headless", "true");
        List<String> names = new ArrayList<>();
        Map<String, String> sizes = new HashMap<>();
        Set<String> worded = new HashSet<>();
        for (String s : new BufferedReader(new InputStreamReader(System.in)).lines().toList()) {
            if (s.isBlank()) continue;
            String[] t = s.trim().split("\\s+");
            names.add(t[0]);
            for (int i = 1; i < t.length; i++) if (t[i].equals("+")) worded.add(t[0]); else sizes.put(t[0], t[i]);
        }
        Set<String> all = new HashSet<>(names);
        File dir = new File("src/main/res/drawable-nodpi");
        dir.mkdirs();
        for (String n : names) {
            File f = new File(dir, n + ".png");
            if (f.exists()) continue;
            String state = "", base = n;
            for (String s : STATES) if (n.endsWith("_" + s)) { state = s; base = n.substring(0, n.length() - s.length() - 1); }
            boolean control = !state.isEmpty() || all.contains(n + "_pressed") || all.contains(n + "_disabled");
            float hue = (base.hashCode() & 0xffff) / 65536f, sat = 0.55f, bri = 0.75f;
            switch (state) {
                case "pressed": bri = 0.45f; break;
                case "disabled": case "inactive": case "off": sat = 0.05f; bri = 0.7f; break;
                case "on": case "active": case "selected": hue = 0.33f; sat = 0.7f; bri = 0.65f; break;
                case "focus": bri = 0.9f; break;
                default:
            }
            boolean oval = !control && (n.contains("ic_") || n.contains("avatar") || n.startsWith("kid_") || n.contains("dot") || n.contains("badge"));
            // NIGHT (nc_) and NEON (nn_) write light text on their art, so their shapes are dark. Texto claro: fondo oscuro.
            if (!oval && (n.startsWith("nc_") || n.startsWith("nn_"))) bri *= 0.45f;
            Color c = Color.getHSBColor(hue, sat, bri);
            int w = control ? 240 : 96, h = control ? 72 : 96;
            if (sizes.containsKey(n)) { String[] wh = sizes.get(n).split("x"); w = Integer.parseInt(wh[0]); h = Integer.parseInt(wh[1]); }
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(c);
            if (oval) g.fillOval(0, 0, w, h);
            else g.fillRoundRect(0, 0, w, h, 24, 24);
            if (worded.contains(n)) {
                StringBuilder word = new StringBuilder();
                for (String t : base.split("_")) if (!SKIP.contains(t) && !t.matches("\\d+")) word.append(word.length() > 0 ? " " : "").append(t);
                String text = word.toString();
                double lum = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
                g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
                int size = 28;
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
                while (size > 10 && g.getFontMetrics().stringWidth(text) > w - 16) g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
                FontMetrics m = g.getFontMetrics();
                g.drawString(text, (w - m.stringWidth(text)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
            }
            g.dispose();
            ImageIO.write(img, "png", f);
        }
    }
}
