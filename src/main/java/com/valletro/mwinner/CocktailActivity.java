/*
 * Trampoline activity with no UI of its own: it copies the flag, message and type string extras
 * onto an intent for MainActivity, starts it and finishes at once, while its other lifecycle
 * callbacks only log.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CocktailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppUtils.logMessage("CocktailActivity", "onCreate");
        AppUtils.logMessage("CocktailActivity", "C.ExtraKey.FLAG" + ":" + getIntent().getStringExtra("flag"));        //C.ExtraKey.FLAG
        AppUtils.logMessage("CocktailActivity", "C.ExtraKey.MESSAGE" + ":" + getIntent().getStringExtra("message"));        //C.ExtraKey.MESSAGE
        AppUtils.logMessage("CocktailActivity", "C.ExtraKey.TYPE" + ":" + getIntent().getStringExtra("type"));

        Intent intent = new Intent(CocktailActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and hands it
        // this intent through onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flag", getIntent().getStringExtra("flag"));
        intent.putExtra("message", getIntent().getStringExtra("message"));
        intent.putExtra("type", getIntent().getStringExtra("type"));
        // Defaults to true when absent, so the forwarded value is true unless the caller
        // explicitly passed false.
        intent.putExtra("is_from_cocktail", getIntent().getBooleanExtra("is_from_cocktail", true));
        startActivity(intent);
        // Finishing right after starting keeps this activity out of the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logMessage("CocktailActivity", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage("CocktailActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("CocktailActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUtils.logMessage("CocktailActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.logMessage("CocktailActivity", "onStop");
    }
}
