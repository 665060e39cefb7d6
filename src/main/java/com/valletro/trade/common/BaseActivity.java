/*
 * Base activity that, when created, flags its window as secure and applies the language index
 * stored in the TradingManager singleton.
 */
package com.valletro.trade.common;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.trading2.TradingManager;
import app.util3.AppUtils;

public class BaseActivity extends FragmentActivity
{

   // /////////////// Overrides ///////////////

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Block screenshots and screen recording of this window.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

      // Runs after super.onCreate, so a subclass that calls super first has the language applied
      // before it inflates its own layout.
      AppUtils.setLanguage(this,
                           TradingManager.getInstance().getLanguageIndex());
   }

}
