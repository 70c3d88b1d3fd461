// Part of the stand-in game server: the placeholder pictures it serves, drawn in code.
package standin.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class PlaceholderImage {
    private PlaceholderImage() {
    }

    /**
     * A PNG whose colour follows the name. Puzzle pictures ("pic_…") are 720 px squares shaded
     * across and down, so every piece looks different; backgrounds ("bg_…") are 720×1280; the
     * rest are 240 px squares of one colour.
     */
    static byte[] png(String name) {
        boolean picture = name.startsWith("pic_");
        int width = picture || name.startsWith("bg_") ? 720 : 240;
        int height = name.startsWith("bg_") ? 1280 : width;
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float saturation = picture ? 0.3f + 0.7f * y / height : 0.5f;
                float brightness = picture ? 0.4f + 0.6f * x / width : 0.9f;
                image.setRGB(x, y, Color.HSBtoRGB(hue, saturation, brightness));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
