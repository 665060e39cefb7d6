package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;

import app.fragments.BaseRequestFragment;

/**
 * setPopupContent and setPopupTitle must be called before onStart() runs, because onStart() inserts both.
 */
public class CenterPopupWindow extends BaseRequestFragment
implements View.OnClickListener
{
	private FrameLayout popupContainer;
	private LinearLayout linearLayout;
	private RelativeLayout relativeLayout;
	private TextView titleView;
	private View popupContent;
	private String popupTitle;

  @Override
  protected Request createRequest(int requestCode) {
	 return null;
  }

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.popup_window_center, container, false);
    this.popupContainer = ((FrameLayout)view.findViewById(R.id.layout_popup_container));
    this.linearLayout = ((LinearLayout)view.findViewById(R.id.linear_layout_popup_window_center));
    this.relativeLayout = ((RelativeLayout)view.findViewById(R.id.relative_layout_popup_window_center));
    this.titleView = ((TextView)view.findViewById(R.id.text_view_popup_title));
    return view;
  }

  @Override
  protected void initViews(View view) {
  }

  @Override
  protected void bindListeners(View view) {
    this.linearLayout.setOnClickListener(this);
    this.relativeLayout.setOnClickListener(this);
  }

  public void setPopupContent(View view) {
	  this.popupContent = view;
  }

  public void setPopupTitle(String title) {
	  this.popupTitle = title;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(2, R.style.CalculatorTheme);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Emptying the container here detaches popupContent, so onStart() can add the same view again.
    this.popupContainer.removeAllViews();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Removes any earlier content first, because popupContent must have no other parent when it is
    // added.
    this.popupContainer.removeAllViews();
    this.popupContainer.addView(this.popupContent);
    this.titleView.setText(this.popupTitle);
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      return;
    // Only the linear layout falls through to dismiss(). The relative layout has this listener too but
    // hits default, so its clicks end here.
    case R.id.linear_layout_popup_window_center:
    }
    dismiss();
  }
}
