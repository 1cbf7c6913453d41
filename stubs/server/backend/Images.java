package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/** Placeholder JPEGs made at run time: one solid shape, one colour per image kind. */
final class Images {
    private static final Map<String, byte[]> CACHE = new HashMap<>();

    private Images() {
    }

    /** kind: D driver, CM category, M merchant, MNS rent menu, MN menu, IBK inbox, KP coupon, P slide. */
    static synchronized byte[] jpeg(String kind) {
        return CACHE.computeIfAbsent(kind, Images::draw);
    }

    private static byte[] draw(String kind) {
        Color color = switch (kind) {
            case "D" -> new Color(0x1E88E5);
            case "CM" -> new Color(0xFB8C00);
            case "M" -> new Color(0x43A047);
            case "MNS" -> new Color(0x8E24AA);
            case "MN" -> new Color(0xE53935);
            case "IBK" -> new Color(0x00897B);
            case "KP" -> new Color(0xFDD835);
            default -> new Color(0xD81B60);
        };
        boolean wide = kind.equals("P") || kind.equals("IBK") || kind.equals("KP");
        int w = wide ? 720 : 240, h = wide ? 300 : 240;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        if (wide) g.fillRoundRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10, 40, 40);
        else g.fillOval(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
