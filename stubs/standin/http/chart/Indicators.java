/*
 * Computes indicator lines from the arrays given to the constructor, which it keeps by reference.
 * overlay and sub turn an indicator id and its parameters into named lines, with a missing or
 * non-positive parameter taking the default passed to arg. sub gives null for an id it does not
 * handle.
 */
package standin.http.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in chart server's indicator arithmetic: the overlays of the main chart and the sub-chart
 * indicators that the chart URLs name by id (ChartUrlBuilder: main 1 SMA, 2 WMA, 3 EMA, 5 SAR,
 * 9 Bollinger; sub 1 volume, 2 RSI, 3 MACD, 4 momentum, 5 ROC, 6 fast and 7 slow stochastic,
 * 8 Williams %R, 10 turnover, 11 DMI, 12 volume+, 14 turnover+, 16 KDJ, 17 BIAS, 18 PSY, 19 TRIX,
 * 20 Chaikin, 21 CMF, 22 ultimate oscillator), computed from the bars' prices and volumes. A value
 * that the look-back does not cover yet is NaN.
 */
public final class Indicators {

    /** One line (or histogram) of an indicator. */
    public static final class Line {
        public final String name;
        public final double[] values;
        public final boolean bars;

        Line(String name, double[] values, boolean bars) {
            this.name = name;
            this.values = values;
            this.bars = bars;
        }
    }

    private final double[] high, low, close, volume, turnover;
    private final int n;

    public Indicators(double[] high, double[] low, double[] close, double[] volume, double[] turnover) {
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.turnover = turnover;
        this.n = close.length;
    }

    /** The main chart's overlay for an indicator id and its parameters; empty for none. */
    public List<Line> overlay(int id, double[] p) {
        List<Line> out = new ArrayList<>();
        if (id == 1 || id == 2 || id == 3) {
            String name = id == 1 ? "SMA" : id == 2 ? "WMA" : "EMA";
            for (double d : p) {
                int len = (int) d;
                if (len > 0) {
                    out.add(new Line(name + len, id == 1 ? sma(close, len) : id == 2 ? wma(close, len) : ema(close, len), false));
                }
            }
        } else if (id == 5) {
            out.add(new Line("SAR", sar(arg(p, 0, 0.02), arg(p, 1, 0.2)), false));
        } else if (id == 9) {
            int len = (int) arg(p, 0, 20);
            double k = arg(p, 1, 2);
            double[] mid = sma(close, len);
            double[] sd = stdev(close, len);
            out.add(new Line("MID", mid, false));
            out.add(new Line("UPPER", combine(mid, sd, k), false));
            out.add(new Line("LOWER", combine(mid, sd, -k), false));
        }
        return out;
    }

    /** A sub chart's lines for an indicator id and its parameters; null for an id it does not know. */
    public List<Line> sub(int id, double[] p) {
        List<Line> out = new ArrayList<>();
        switch (id) {
            case 1:
            case 12:
                out.add(new Line("VOL", volume, true));
                if (id == 12) {
                    out.add(new Line("MA" + (int) arg(p, 0, 10), sma(volume, (int) arg(p, 0, 10)), false));
                }
                break;
            case 10:
            case 14:
                out.add(new Line("TURNOVER", turnover, true));
                if (id == 14) {
                    out.add(new Line("MA" + (int) arg(p, 0, 10), sma(turnover, (int) arg(p, 0, 10)), false));
                }
                break;
            case 2:
                out.add(new Line("RSI" + (int) arg(p, 0, 14), rsi((int) arg(p, 0, 14)), false));
                break;
            case 3: {
                double[] dif = minus(ema(close, (int) arg(p, 0, 12)), ema(close, (int) arg(p, 1, 26)));
                double[] dea = ema(dif, (int) arg(p, 2, 9));
                out.add(new Line("MACD", minus(dif, dea), true));
                out.add(new Line("DIF", dif, false));
                out.add(new Line("DEA", dea, false));
                break;
            }
            case 4:
            case 5: {
                int len = (int) arg(p, 0, id == 4 ? 9 : 12);
                double[] v = new double[n];
                for (int i = 0; i < n; i++) {
                    v[i] = i < len ? Double.NaN : id == 4 ? close[i] - close[i - len] : (close[i] - close[i - len]) / close[i - len] * 100;
                }
                out.add(new Line((id == 4 ? "MTM" : "ROC") + len, v, false));
                break;
            }
            case 6:
            case 7: {
                double[] k = stochastic((int) arg(p, 0, 20));
                int d = (int) arg(p, 1, 5);
                if (id == 7) {
                    k = sma(k, d);
                }
                out.add(new Line("%K", k, false));
                out.add(new Line("%D", sma(k, d), false));
                break;
            }
            case 8: {
                double[] k = stochastic((int) arg(p, 0, 14));
                for (int i = 0; i < n; i++) {
                    k[i] -= 100;
                }
                out.add(new Line("%R", k, false));
                break;
            }
            case 11:
                dmi((int) arg(p, 0, 14), out);
                break;
            case 16: {
                double[] k = smooth(stochastic((int) arg(p, 0, 9)), arg(p, 1, 3));
                double[] d = smooth(k, arg(p, 2, 3));
                out.add(new Line("K", k, false));
                out.add(new Line("D", d, false));
                out.add(new Line("J", combine(combine(k, k, 2), d, -2), false));
                break;
            }
            case 17:
                for (double d : p) {
                    if ((int) d > 0) {
                        double[] ma = sma(close, (int) d);
                        double[] b = new double[n];
                        for (int i = 0; i < n; i++) {
                            b[i] = (close[i] - ma[i]) / ma[i] * 100;
                        }
                        out.add(new Line("BIAS" + (int) d, b, false));
                    }
                }
                break;
            case 18: {
                int len = (int) arg(p, 0, 12);
                double[] up = new double[n];
                for (int i = 1; i < n; i++) {
                    up[i] = close[i] > close[i - 1] ? 100 : 0;
                }
                double[] v = sma(up, len);
                if (n > len) {
                    v[len - 1] = Double.NaN;
                }
                out.add(new Line("PSY" + len, v, false));
                break;
            }
            case 19: {
                int len = (int) arg(p, 0, 15);
                double[] e = ema(ema(ema(close, len), len), len);
                double[] t = new double[n];
                for (int i = 0; i < n; i++) {
                    t[i] = i == 0 ? Double.NaN : (e[i] - e[i - 1]) / e[i - 1] * 100;
                }
                out.add(new Line("TRIX", t, false));
                out.add(new Line("MA", sma(t, (int) arg(p, 1, 9)), false));
                break;
            }
            case 20:
            case 21: {
                double[] mfv = new double[n];
                double[] adl = new double[n];
                for (int i = 0; i < n; i++) {
                    double range = high[i] - low[i];
                    mfv[i] = range == 0 ? 0 : ((close[i] - low[i]) - (high[i] - close[i])) / range * volume[i];
                    adl[i] = (i == 0 ? 0 : adl[i - 1]) + mfv[i];
                }
                if (id == 20) {
                    out.add(new Line("CHAIKIN", minus(ema(adl, (int) arg(p, 1, 3)), ema(adl, (int) arg(p, 0, 10))), false));
                } else {
                    int len = (int) arg(p, 0, 20);
                    double[] v = new double[n];
                    for (int i = 0; i < n; i++) {
                        v[i] = i + 1 < len ? Double.NaN : sum(mfv, i, len) / sum(volume, i, len);
                    }
                    out.add(new Line("CMF" + len, v, false));
                }
                break;
            }
            case 22: {
                double[] bp = new double[n];
                double[] tr = new double[n];
                for (int i = 0; i < n; i++) {
                    double prev = i == 0 ? close[i] : close[i - 1];
                    bp[i] = close[i] - Math.min(low[i], prev);
                    tr[i] = Math.max(high[i], prev) - Math.min(low[i], prev);
                }
                int a = (int) arg(p, 0, 7), b = (int) arg(p, 1, 14), c = (int) arg(p, 2, 28);
                double[] v = new double[n];
                for (int i = 0; i < n; i++) {
                    v[i] = i + 1 < c ? Double.NaN : 100 * (4 * sum(bp, i, a) / sum(tr, i, a)
                            + 2 * sum(bp, i, b) / sum(tr, i, b) + sum(bp, i, c) / sum(tr, i, c)) / 7;
                }
                out.add(new Line("ULT", v, false));
                break;
            }
            default:
                return null;
        }
        return out;
    }

    private static double arg(double[] p, int i, double fallback) {
        return i < p.length && p[i] > 0 ? p[i] : fallback;
    }

    private static double sum(double[] v, int end, int len) {
        double s = 0;
        for (int j = Math.max(0, end - len + 1); j <= end; j++) {
            s += v[j];
        }
        return s;
    }

    static double[] sma(double[] v, int len) {
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = i + 1 < len || Double.isNaN(v[i + 1 - len]) ? Double.NaN : sum(v, i, len) / len;
        }
        return out;
    }

    static double[] wma(double[] v, int len) {
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            double s = 0;
            for (int j = 0; j < len && i + 1 >= len; j++) {
                s += v[i - j] * (len - j);
            }
            out[i] = i + 1 < len ? Double.NaN : s / (len * (len + 1) / 2.0);
        }
        return out;
    }

    static double[] ema(double[] v, int len) {
        double[] out = new double[v.length];
        double k = 2.0 / (len + 1);
        double prev = Double.NaN;
        for (int i = 0; i < v.length; i++) {
            prev = Double.isNaN(prev) ? v[i] : Double.isNaN(v[i]) ? prev : v[i] * k + prev * (1 - k);
            out[i] = prev;
        }
        return out;
    }

    private static double[] stdev(double[] v, int len) {
        double[] mean = sma(v, len);
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            double s = 0;
            for (int j = i + 1 - len; j <= i && j >= 0; j++) {
                s += (v[j] - mean[i]) * (v[j] - mean[i]);
            }
            out[i] = i + 1 < len ? Double.NaN : Math.sqrt(s / len);
        }
        return out;
    }

    private static double[] combine(double[] a, double[] b, double k) {
        double[] out = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = a[i] + k * b[i];
        }
        return out;
    }

    private static double[] minus(double[] a, double[] b) {
        return combine(a, b, -1);
    }

    private static double[] smooth(double[] v, double len) {
        double[] out = new double[v.length];
        double prev = 50;
        for (int i = 0; i < v.length; i++) {
            out[i] = Double.isNaN(v[i]) ? Double.NaN : (prev = ((len - 1) * prev + v[i]) / len);
        }
        return out;
    }

    /** %K: where the close stands in the range of the last len bars, 0 to 100. */
    private double[] stochastic(int len) {
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            double hh = Double.NEGATIVE_INFINITY;
            double ll = Double.POSITIVE_INFINITY;
            for (int j = Math.max(0, i - len + 1); j <= i; j++) {
                hh = Math.max(hh, high[j]);
                ll = Math.min(ll, low[j]);
            }
            out[i] = i + 1 < len ? Double.NaN : hh == ll ? 50 : (close[i] - ll) / (hh - ll) * 100;
        }
        return out;
    }

    private double[] rsi(int len) {
        double[] out = new double[n];
        double gain = 0;
        double loss = 0;
        for (int i = 0; i < n; i++) {
            double d = i == 0 ? 0 : close[i] - close[i - 1];
            gain = ((len - 1) * gain + Math.max(d, 0)) / len;
            loss = ((len - 1) * loss + Math.max(-d, 0)) / len;
            out[i] = i < len ? Double.NaN : gain + loss == 0 ? 50 : 100 * gain / (gain + loss);
        }
        return out;
    }

    private double[] sar(double step, double max) {
        double[] out = new double[n];
        boolean up = true;
        double af = step;
        double ep = n == 0 ? 0 : high[0];
        double sar = n == 0 ? 0 : low[0];
        for (int i = 0; i < n; i++) {
            out[i] = sar;
            if (up ? low[i] < sar : high[i] > sar) {
                up = !up;
                sar = ep;
                ep = up ? high[i] : low[i];
                af = step;
            } else if (up ? high[i] > ep : low[i] < ep) {
                ep = up ? high[i] : low[i];
                af = Math.min(max, af + step);
            }
            sar = sar + af * (ep - sar);
        }
        return out;
    }

    private void dmi(int len, List<Line> out) {
        double[] plus = new double[n];
        double[] minus = new double[n];
        double[] tr = new double[n];
        for (int i = 1; i < n; i++) {
            double upMove = high[i] - high[i - 1];
            double downMove = low[i - 1] - low[i];
            plus[i] = upMove > downMove && upMove > 0 ? upMove : 0;
            minus[i] = downMove > upMove && downMove > 0 ? downMove : 0;
            tr[i] = Math.max(high[i], close[i - 1]) - Math.min(low[i], close[i - 1]);
        }
        double[] pdi = new double[n];
        double[] mdi = new double[n];
        double[] dx = new double[n];
        for (int i = 0; i < n; i++) {
            double t = sum(tr, i, len);
            pdi[i] = i < len || t == 0 ? Double.NaN : 100 * sum(plus, i, len) / t;
            mdi[i] = i < len || t == 0 ? Double.NaN : 100 * sum(minus, i, len) / t;
            dx[i] = pdi[i] + mdi[i] == 0 ? 0 : 100 * Math.abs(pdi[i] - mdi[i]) / (pdi[i] + mdi[i]);
        }
        out.add(new Line("+DI", pdi, false));
        out.add(new Line("-DI", mdi, false));
        out.add(new Line("ADX", sma(dx, len), false));
    }
}
