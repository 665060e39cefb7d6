/*
 * Shows a disclaimer popup as a dialog fragment with two disclaimer texts, a message, a logo and
 * two buttons, all found in createView. The four clickable views share onClick, but only the left
 * button acts: it dismisses the dialog, while clicks on the other three return without effect. The
 * text and image fields are protected, so subclasses can reach them.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

public class TradingDisclaimerDialog extends BaseRequestFragment implements View.OnClickListener {
  protected TextView disclaimerView;
  protected TextView disclaimerView2;
  protected TextView messageView;
  protected ImageView logoView;
  private Button leftButton;
  private Button rightButton;

  @Override
  protected Request createRequest(int requestCode) {
	  return null;
  }

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    View view = inflater.inflate(R.layout.popup_trading, container, false);
    this.disclaimerView = ((TextView)view.findViewById(R.id.text_view_disclaimer));
    this.disclaimerView2 = ((TextView)view.findViewById(R.id.text_view_disclaimer_2));
    this.leftButton = ((Button)view.findViewById(R.id.button_left));
    this.rightButton = ((Button)view.findViewById(R.id.button_right));
    this.logoView = ((ImageView)view.findViewById(R.id.image_view_logo));
    this.messageView = ((TextView)view.findViewById(R.id.text_view_msg));
    return view;
  }

  @Override
  protected void initViews(View view) {
  }

  @Override
  protected void bindListeners(View view) {
    this.disclaimerView.setOnClickListener(this);
    this.disclaimerView2.setOnClickListener(this);
    this.leftButton.setOnClickListener(this);
    this.rightButton.setOnClickListener(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(2, R.style.DialogTheme);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onClick(View view) {
	  switch (view.getId()) {
		  default:
			  return;
		  // Only the left button's id reaches dismiss(); every other id, including the right
		  // button's, hits default and returns.
		  case R.id.button_left:
			  dismiss();
	  }
  }
}
