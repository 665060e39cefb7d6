/*
 * Draws a chart as a PNG from bars and precomputed indicator lines: paint fits the lower panels
 * into at most half the plot height at 45 px each, dropping the trailing sub charts and then the
 * volume panel when they do not fit, scales each panel to the range of its own series, and writes
 * the image with ImageIO.
 */
package standin.http.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import standin.mdf.MarketData;

/**
 * Stand-in chart server's drawing (Java2D): a title row, the price panel (line, candlestick or
 * OHLC bars, with the main indicator's overlay lines), an optional volume panel, the sub-chart
 * panels and a time axis, on a dark or light scheme, as a PNG of the size asked.
 */
public final class ChartPainter {

    /** Chart types of the URLs' "type": 1 candlestick, 2 OHLC bars, anything else a close line. */
    public static final int CANDLE = 1, OHLC = 2;

    private static final Color[] LINE_COLORS = {new Color(0xF5C400), new Color(0x29B6F6), new Color(0xE040FB),
            new Color(0xFF7043), new Color(0x66BB6A)};

    private final int width, height;
    private final boolean dark;
    private final Color background, grid, text, up, down;
    private final List<String[]> panelTitles = new ArrayList<>();

    public ChartPainter(int width, int height, boolean dark) {
        this.width = Math.max(120, Math.min(width, 2000));
        this.height = Math.max(90, Math.min(height, 2000));
        this.dark = dark;
        background = dark ? Color.BLACK : Color.WHITE;
        grid = dark ? new Color(0x303030) : new Color(0xDDDDDD);
        text = dark ? new Color(0xCCCCCC) : new Color(0x333333);
        up = new Color(0x21A453);
        down = new Color(0xE0393E);
    }

    /**
     * Draws the chart. subs holds each sub chart's lines (null for an indicator this server does
     * not know; its panel then says so), subNames their titles.
     */
    public byte[] paint(String title, List<MarketData.Bar> bars, boolean intraday, int type,
                        List<Indicators.Line> overlay, List<Indicators.Line> volume,
                        List<List<Indicators.Line>> subs, List<String> subNames) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        g.setColor(text);
        g.drawString(title, 4, 12);

        int axis = 46;
        int top = 16;
        int bottom = height - 13;
        // the lower panels get at most half the height, 45 px each at least: the later sub charts
        // give way on a small image
        int room = (bottom - top) / 2 / 45;
        if (volume != null && room == 0) {
            volume = null;
        }
        while (subs.size() + (volume != null ? 1 : 0) > room) {
            subs = subs.subList(0, subs.size() - 1);
            subNames = subNames.subList(0, subNames.size() - 1);
        }
        int panels = subs.size() + (volume != null ? 1 : 0);
        int subHeight = panels == 0 ? 0 : Math.min((bottom - top) / (panels + 3), (bottom - top) * 2 / 9);
        int mainBottom = bottom - panels * subHeight;
        int plotWidth = width - axis - 4;
        if (bars.isEmpty()) {
            g.drawString("No data", width / 2 - 20, (top + bottom) / 2);
            return png(image, g);
        }
        int n = bars.size();
        double step = (double) plotWidth / n;

        // the price panel
        double[] high = new double[n];
        double[] low = new double[n];
        for (int i = 0; i < n; i++) {
            high[i] = bars.get(i).high;
            low[i] = bars.get(i).low;
        }
        double[] range = range(new double[][]{high, low}, overlay);
        frame(g, 4, top, plotWidth, mainBottom - top, range, axis);
        for (int i = 0; i < n; i++) {
            MarketData.Bar b = bars.get(i);
            double x = 4 + (i + 0.5) * step;
            g.setColor(b.close >= b.open ? up : down);
            if (type == CANDLE) {
                int y1 = y(Math.max(b.open, b.close), range, top, mainBottom);
                int y2 = y(Math.min(b.open, b.close), range, top, mainBottom);
                g.drawLine((int) x, y(b.high, range, top, mainBottom), (int) x, y(b.low, range, top, mainBottom));
                int w = Math.max(1, (int) (step * 0.7));
                g.fillRect((int) (x - w / 2.0), y1, w, Math.max(1, y2 - y1));
            } else if (type == OHLC) {
                int w = Math.max(1, (int) (step * 0.35));
                g.drawLine((int) x, y(b.high, range, top, mainBottom), (int) x, y(b.low, range, top, mainBottom));
                g.drawLine((int) x - w, y(b.open, range, top, mainBottom), (int) x, y(b.open, range, top, mainBottom));
                g.drawLine((int) x, y(b.close, range, top, mainBottom), (int) x + w, y(b.close, range, top, mainBottom));
            }
        }
        if (type != CANDLE && type != OHLC) {
            double[] close = new double[n];
            for (int i = 0; i < n; i++) {
                close[i] = bars.get(i).close;
            }
            line(g, close, step, range, top, mainBottom, dark ? Color.WHITE : new Color(0x1565C0));
        }
        legend(g, overlay, top + 2);
        for (int i = 0; i < overlay.size(); i++) {
            line(g, overlay.get(i).values, step, range, top, mainBottom, LINE_COLORS[i % LINE_COLORS.length]);
        }

        // the volume and sub-chart panels
        int y0 = mainBottom;
        List<List<Indicators.Line>> lower = new ArrayList<>(subs);
        List<String> names = new ArrayList<>(subNames);
        if (volume != null) {
            lower.add(0, volume);
            names.add(0, "");
        }
        for (int p = 0; p < lower.size(); p++) {
            List<Indicators.Line> lines = lower.get(p);
            int y1 = y0 + subHeight;
            if (lines == null) {
                frame(g, 4, y0, plotWidth, subHeight, null, axis);
                g.setColor(text);
                g.drawString(names.get(p) + ": no data", 8, y0 + 12);
            } else {
                double[] r = range(new double[0][], lines);
                frame(g, 4, y0, plotWidth, subHeight, r, axis);
                int colour = 0;
                for (Indicators.Line l : lines) {
                    if (l.bars) {
                        bars(g, l.values, step, r, y0, y1, bars);
                    } else {
                        line(g, l.values, step, r, y0, y1, LINE_COLORS[colour++ % LINE_COLORS.length]);
                    }
                }
                legend(g, lines, y0 + 2);
            }
            y0 = y1;
        }

        // the time axis: the first, middle and last bar
        g.setColor(text);
        for (int i : new int[]{0, n / 2, n - 1}) {
            String label = label(bars.get(i).time, intraday);
            int x = (int) (4 + (i + 0.5) * step) - g.getFontMetrics().stringWidth(label) / 2;
            g.drawString(label, Math.max(2, Math.min(x, plotWidth - g.getFontMetrics().stringWidth(label))), height - 2);
        }
        return png(image, g);
    }

    private static byte[] png(BufferedImage image, Graphics2D g) throws IOException {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String label(int time, boolean intraday) {
        return intraday ? String.format(Locale.ROOT, "%02d:%02d", time / 100, time % 100)
                : String.format(Locale.ROOT, "%04d/%02d/%02d", time / 10000, time / 100 % 100, time % 100);
    }

    private static double[] range(double[][] series, List<Indicators.Line> lines) {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        List<double[]> all = new ArrayList<>(java.util.Arrays.asList(series));
        for (Indicators.Line l : lines) {
            all.add(l.values);
            if (l.bars) {
                min = Math.min(min, 0);
            }
        }
        for (double[] s : all) {
            for (double v : s) {
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (min > max) {
            return new double[]{0, 1};
        }
        double pad = max == min ? Math.max(1e-6, Math.abs(max) * 0.01) : (max - min) * 0.05;
        return new double[]{min - pad, max + pad};
    }

    private static int y(double v, double[] range, int top, int bottom) {
        return (int) Math.round(bottom - (v - range[0]) / (range[1] - range[0]) * (bottom - top));
    }

    /** A panel's border, grid lines and value labels on the right. */
    private void frame(Graphics2D g, int x, int top, int w, int h, double[] range, int axis) {
        g.setColor(grid);
        g.drawRect(x, top, w, h);
        if (range == null) {
            return;
        }
        int lines = h > 80 ? 4 : 2;
        for (int i = 1; i < lines; i++) {
            int y = top + h * i / lines;
            g.setColor(grid);
            g.drawLine(x, y, x + w, y);
            double v = range[1] - (range[1] - range[0]) * i / lines;
            g.setColor(text);
            g.drawString(format(v, (range[1] - range[0]) / lines), x + w + 3, y + 4);
        }
    }

    /** A value with as many decimals as a step of the given size needs (at most 4). */
    private static String format(double v, double step) {
        int decimals = Math.max(0, Math.min(4, (int) Math.ceil(-Math.log10(Math.max(step, 1e-9)))));
        return Math.abs(v) >= 1e4 ? format(v) : String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    private static String format(double v) {
        double a = Math.abs(v);
        if (a >= 1e9) {
            return String.format(Locale.ROOT, "%.1fB", v / 1e9);
        }
        if (a >= 1e6) {
            return String.format(Locale.ROOT, "%.1fM", v / 1e6);
        }
        if (a >= 1e4) {
            return String.format(Locale.ROOT, "%.0f", v);
        }
        return String.format(Locale.ROOT, a >= 100 ? "%.1f" : a >= 1 ? "%.2f" : "%.4f", v);
    }

    private static void line(Graphics2D g, double[] values, double step, double[] range, int top, int bottom, Color colour) {
        Path2D.Double path = new Path2D.Double();
        boolean started = false;
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                started = false;
                continue;
            }
            double x = 4 + (i + 0.5) * step;
            double y = bottom - (values[i] - range[0]) / (range[1] - range[0]) * (bottom - top);
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        g.setColor(colour);
        g.setStroke(new BasicStroke(1.2f));
        g.draw(path);
        g.setStroke(new BasicStroke(1f));
    }

    private void bars(Graphics2D g, double[] values, double step, double[] range, int top, int bottom, List<MarketData.Bar> prices) {
        int zero = y(Math.max(0, range[0]), range, top, bottom);
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                continue;
            }
            MarketData.Bar b = prices.get(i);
            g.setColor(values[i] < 0 || (values[i] > 0 && b.close < b.open && range[0] >= 0) ? down : up);
            int y = y(values[i], range, top, bottom);
            int w = Math.max(1, (int) (step * 0.7));
            g.fillRect((int) (4 + (i + 0.5) * step - w / 2.0), Math.min(y, zero), w, Math.max(1, Math.abs(zero - y)));
        }
    }

    /** The lines' names with their last values, in the lines' colours. */
    private void legend(Graphics2D g, List<Indicators.Line> lines, int top) {
        int x = 8;
        int colour = 0;
        for (Indicators.Line l : lines) {
            double last = Double.NaN;
            for (int i = l.values.length - 1; i >= 0 && Double.isNaN(last); i--) {
                last = l.values[i];
            }
            String s = l.name + " " + (Double.isNaN(last) ? "-" : format(last));
            g.setColor(l.bars ? text : LINE_COLORS[colour++ % LINE_COLORS.length]);
            g.drawString(s, x, top + 10);
            x += g.getFontMetrics().stringWidth(s) + 8;
        }
    }
}
