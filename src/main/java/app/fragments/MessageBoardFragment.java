/*
 * Shows a set of messages in a panel with a close button and marks them read after a display time.
 * newInstance packs the time in seconds and the list into arguments. onCreateView unpacks them,
 * inflates one row per message and posts closeRunnable after the delay; onDestroyView cancels it.
 * Closing through the button marks the messages read and closed, then removes the fragment.
 */
package app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valletro.android.dm.task.MessageDownloadTask.MessageCase;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.util.MessageBoardHelper;

import java.util.ArrayList;

public class MessageBoardFragment extends Fragment {

  public static final String TAG = "t6";

  private ArrayList<MessageCase> messages;
  /**
   * Seconds. For example, 5 delays closeRunnable by 5000 ms.
   */
  private int displayTime;

  private Handler handler;
  private final Runnable closeRunnable = () -> markMessagesRead();

  private void bindMessage(View view, MessageCase message, int language) {
    TextView messageText = view.findViewById(R.id.text_view_message);

    messageText.setText(message.localizedMessage(language));

    TextView timeText = view.findViewById(R.id.text_view_message_time);

    timeText.setText(MessageBoardHelper.formatMessageTime(message.time));
  }

  /**
   * Marks messages read only while the fragment is resumed. If the timer fires at another time
   * nothing happens, and the call is not rescheduled.
   */
  private void markMessagesRead() {
    if (isResumed()) {
      MessageBoardHelper.markMessagesRead(requireContext(), messages);
    }
  }

  private void onCloseClicked(View view) {
    dismiss();
  }

  public static MessageBoardFragment newInstance(int time, ArrayList<MessageCase> messages) {
    Bundle args = new Bundle();
    args.putInt("time", time);
    // Messages travel as a Serializable list and are read back in onCreateView.
    args.putSerializable("data", messages);

    MessageBoardFragment fragment = new MessageBoardFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (getArguments() != null) {
      displayTime = getArguments().getInt("time");
      messages = (ArrayList<MessageCase>) getArguments().getSerializable("data");
    }

    handler = new Handler();

    View view = inflater.inflate(R.layout.dialog_message_board, container, false);
    LinearLayout messageContainer = view.findViewById(R.id.layout_message_container);

    view.findViewById(R.id.image_view_close).setOnClickListener(view2 -> onCloseClicked(view2));

    int language = ((MainActivity) requireActivity()).getSetting().getIntExtra("language", 0);

    messageContainer.removeAllViews();
    for (MessageCase message : messages) {
      View messageItem = inflater.inflate(R.layout.item_message_board, messageContainer, false);

      bindMessage(messageItem, message, language);

      messageContainer.addView(messageItem);
    }

    // The 1000L literal makes the multiplication use long arithmetic.
    handler.postDelayed(closeRunnable, displayTime * 1000L);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    handler.removeCallbacks(closeRunnable);
  }

  public void dismiss() {
    dismissAfterSave(true);
  }

  /**
   * Passing false removes the fragment without recording the messages as read or closed.
   */
  public void dismissAfterSave(boolean shouldSave) {
    if (shouldSave) {
      MessageBoardHelper.markMessagesRead(requireContext(), messages);
      MessageBoardHelper.markMessagesClosed(requireContext(), messages);
    }

    requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
  }

  /**
   * Order-sensitive: lists of the same length are compared element by element with
   * MessageCase.isSameAs, so the same messages in a different order count as different.
   */
  public boolean isSameAs(ArrayList<MessageCase> messages) {
    if (this.messages.size() != messages.size()) {
      return false;
    }

    for (int i = 0; i < this.messages.size(); i++) {
      if (!this.messages.get(i).isSameAs(messages.get(i))) {
        return false;
      }
    }

    return true;
  }
}
