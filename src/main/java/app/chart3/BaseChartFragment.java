/*
 * Base fragment for the chart screens. onCreate reads two ints from the arguments built by
 * createArguments, stores them in static AadcSettings fields, and applies the theme and language
 * to the host activity. The touch and back hooks return false unless a subclass overrides them.
 * setChartListener supplies the BaseSettings object that subclasses use to navigate.
 */
package app.chart3;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import app.aadc.AadcSettings;
import app.aadc.StyleIds;
import app.chart.ui.BaseSettings;
import app.chart.ui.Util;

public class BaseChartFragment extends Fragment {

  /**
   * Resolved at runtime, so it holds the concrete subclass name; ChartDataCallback and
   * ChartDataReadyTask log under it.
   */
  public String logTag = getClass().getSimpleName();

  protected BaseSettings chartListener;

  static {
    // Runs once when the class loads and applies process-wide to vector drawables loaded from
    // resources.
    androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Keys "d_t" and "d_l" must match those read back in onCreate; getInt gives 0 for a missing key.
   */
  public static Bundle createArguments(int language, int generation) {
    Bundle arguments = new Bundle();
    arguments.putInt("d_t", language);
    arguments.putInt("d_l", generation);
    return arguments;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();
    // Settings change only when both the arguments and getActivity() are non-null.
    if (args != null) {
      if(getActivity() != null) {
        AadcSettings.pendingLanguage = args.getInt("d_t");
        // Only the value 2 selects the alternate theme; any other value, including 0 from a
        // missing key, gets the default theme.
        if(AadcSettings.pendingLanguage != 2) {
          getActivity().setTheme(StyleIds.defaultTheme);
        } else {
          getActivity().setTheme(StyleIds.alternateTheme);
        }

        AadcSettings.currentGeneration = args.getInt("d_l");
        Util.setLanguage(requireActivity(), AadcSettings.currentGeneration);
      }
    }
  }

  public boolean onChartTouch(MotionEvent event) {
    return false;
  }

  /**
   * Overrides return true when they handled back themselves, as IndicatorListFragment does when it
   * has a listener.
   */
  public boolean handleBackPressed() {
    return false;
  }

  public void setChartListener(BaseSettings chartListener) {
    this.chartListener = chartListener;
  }
}
