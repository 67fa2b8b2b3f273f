// Stand-in for the app's backend (test code, not shipped): image helpers. Reads the size of uploaded
// images with javax.imageio and draws small PNGs on the fly for the seeded /static/... image paths.
package com.tq.stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images {

    /** "/static/parking/a1_1000x600.png" is drawn 1000x600; other /static paths use the defaults below. */
    private static final Pattern SIZE = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.[A-Za-z]+$");

    private Images() {
    }

    static boolean isImagePath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
    }

    /** The drawn size of a /static image path. */
    static int[] staticSize(String path) {
        Matcher m = SIZE.matcher(path);
        if (m.find()) {
            return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }
        if (path.startsWith("/static/avatar/")) {
            return new int[] {120, 120};
        }
        return new int[] {320, 240};
    }

    /** Width and height read by ImageIO, {0, 0} when the bytes are no readable image. */
    static int[] size(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                return new int[] {img.getWidth(), img.getHeight()};
            }
        } catch (IOException | RuntimeException e) {
            // unreadable: fall through
        }
        return new int[] {0, 0};
    }

    /** A PNG of the given size: a background colour taken from the path, a lighter band and a disc. */
    static byte[] drawPng(String path, int width, int height) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            int hash = path.hashCode();
            Color base = new Color(64 + ((hash >>> 16) & 0x7f), 64 + ((hash >>> 8) & 0x7f), 64 + (hash & 0x7f));
            g.setColor(base);
            g.fillRect(0, 0, w, h);
            g.setColor(base.brighter());
            g.fillRect(0, h / 3, w, Math.max(1, h / 3));
            g.setColor(Color.WHITE);
            int d = Math.max(1, Math.min(w, h) / 3);
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
