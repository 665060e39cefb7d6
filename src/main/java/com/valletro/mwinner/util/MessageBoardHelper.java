/*
 * Decides which board messages to show and records what the user has read or closed. The
 * constructor keeps the downloaded message data, picks the Android platform config and builds a
 * parser for comma-separated timestamps in UTC+8. getValidMessages checks each case in the data's
 * status map against that config's display window and against three id sets kept in the
 * "sp_message_board" preferences; markMessagesRead and markMessagesClosed add to those sets.
 * Messages come back newest first, sorted on timestamps that isWithinDisplayWindow fills in during
 * filtering.
 */
package com.valletro.mwinner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valletro.android.dm.task.MessageDownloadTask;
import com.valletro.mwinner.AppUtils;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;



public class MessageBoardHelper {
    private static final String TAG = "a";
    private final MessageDownloadTask.MessageData messageSource;
    /**
     * Parses "yyyy,MM,dd,HH,mm,ss" strings in a fixed UTC+8 zone; it is used for the server time
     * and for each message's open and close times.
     */
    private final org.joda.time.format.DateTimeFormatter timestampFormatter;

    /**
     * The first config whose platform equals "ANDROID", ignoring case. It stays null when none
     * matches, and then every case fails the display window check.
     */
    private MessageDownloadTask.PlatformConfig androidChannel;

    public MessageBoardHelper(MessageDownloadTask.MessageData messageData) {
        DateTimeZone dateTimeZone = DateTimeZone.forOffsetHours(8);
        timestampFormatter = DateTimeFormat.forPattern("yyyy,MM,dd,HH,mm,ss").withZone(dateTimeZone);

        messageSource = messageData;

        findAndroidChannel();
    }

    /**
     * Prints only hour:minute when the message falls on today's date in UTC+8, and month-day
     * otherwise, so a message from earlier today shows as "HH:mm" and one from yesterday as
     * "MM-dd". The timestamp uses the same comma pattern as the instance parser, and parsing
     * throws if it does not match.
     */
    public static String formatMessageTime(String timestamp) {
        DateTimeZone dateTimeZone = DateTimeZone.forOffsetHours(8);
        org.joda.time.format.DateTimeFormatter timestampFormatter = DateTimeFormat.forPattern("yyyy,MM,dd,HH,mm,ss").withZone(dateTimeZone);
        org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm").withZone(dateTimeZone);
        org.joda.time.format.DateTimeFormatter lastDateFormatter = DateTimeFormat.forPattern("MM-dd").withZone(dateTimeZone);

        DateTime messageTime = timestampFormatter.parseDateTime(timestamp);
        LocalDate today = LocalDate.now(dateTimeZone);

        if (today.compareTo(messageTime.toLocalDate()) == 0) {
            return formatter.print(messageTime);
        } else {
            return lastDateFormatter.print(messageTime);
        }
    }

    private void findAndroidChannel() {
        for (MessageDownloadTask.PlatformConfig config : messageSource.config) {
            if ("ANDROID".equalsIgnoreCase(config.platform)) {
                androidChannel = config;
                break;
            }
        }
    }

    /**
     * Adds "type:id" entries to the popup set, so an open and a close message with the same id are
     * recorded separately. The stored set is copied first because Android says the instance
     * getStringSet returns must not be modified, and apply writes asynchronously.
     */
    public static void markMessagesClosed(Context context, ArrayList<MessageDownloadTask.MessageCase> messages) {
        AppUtils.logInfo(TAG, "[setMessageClosed]");

        SharedPreferences messagePreferences = context.getSharedPreferences("sp_message_board", Context.MODE_PRIVATE);
        Set<String> storedPopupMsg = messagePreferences.getStringSet("key_popup_msg_id_set", Sets.newHashSet());
        Set<String> result = Sets.newHashSet(storedPopupMsg);

        for (MessageDownloadTask.MessageCase message : messages) {
            result.add(message.type + ":" + message.id);
        }

        messagePreferences.edit()
                .putStringSet("key_popup_msg_id_set", result)
                .apply();
    }

    /**
     * Read ids are split by message type into the open and close sets, comparing the type while
     * ignoring case; messages of any other type are skipped.
     */
    public static void markMessagesRead(Context context, ArrayList<MessageDownloadTask.MessageCase> messages) {
        AppUtils.logInfo(TAG, "[setMessageRead]");

        SharedPreferences messagePreferences = context.getSharedPreferences("sp_message_board", Context.MODE_PRIVATE);
        Set<String> storedReadOpenSet = messagePreferences.getStringSet("key_open_msg_id_set", Sets.newHashSet());
        Set<String> storedReadCloseSet = messagePreferences.getStringSet("key_close_msg_id_set", Sets.newHashSet());

        Set<String> readOpenResult = Sets.newHashSet(storedReadOpenSet);
        Set<String> readCloseResult = Sets.newHashSet(storedReadCloseSet);

        for (MessageDownloadTask.MessageCase message : messages) {
            if ("open".equalsIgnoreCase(message.type)) {
                readOpenResult.add(message.id);
            } else if ("close".equalsIgnoreCase(message.type)) {
                readCloseResult.add(message.id);
            }
        }

        messagePreferences.edit()
                .putStringSet("key_open_msg_id_set", readOpenResult)
                .putStringSet("key_close_msg_id_set", readCloseResult)
                .apply();
    }

    private boolean isWithinDisplayWindow(MessageDownloadTask.CaseOpenClose statusCase) {
        boolean result = true;
        if (!statusCase.hasAny() || getAndroidChannel() == null) {
            return false;
        }

        // expTime is in seconds. An expTime of 3600 gives a 3,600,000 ms window, so a closed case
        // stays visible until one hour after its close time by the server clock.
        long displayWindow = getAndroidChannel().expTime * 1000l;


        DateTime serverDateTime = timestampFormatter.parseDateTime(messageSource.serverTime);

        // These timestamps are written back onto the message objects, and MessageTimeComparator
        // sorts on them later, so sorting must come after this check.
        if (statusCase.open != null) {
            statusCase.open.timestamp = timestampFormatter.parseDateTime(statusCase.open.time).getMillis();
        }

        if (statusCase.close != null) {
            statusCase.close.timestamp = timestampFormatter.parseDateTime(statusCase.close.time).getMillis();
        }

        // server time checked against the close time plus the display window
        if (statusCase.close != null) {
            result = serverDateTime.isBefore(statusCase.close.timestamp + displayWindow);
        }

        // With no close message the result stays true, so open-only cases never expire here.
        return result;
    }

    public MessageDownloadTask.PlatformConfig getAndroidChannel() {
        return androidChannel;
    }

    public ArrayList<MessageDownloadTask.MessageCase> getValidMessages(final Context context) {
        final SharedPreferences messagePreferences = context.getSharedPreferences("sp_message_board", Context.MODE_PRIVATE);

        ArrayList<MessageDownloadTask.MessageCase> result = Lists.newArrayList();

        Set<String> storedReadOpenMsg = messagePreferences.getStringSet("key_open_msg_id_set", Sets.newHashSet());
        Set<String> storedReadCloseMsg = messagePreferences.getStringSet("key_close_msg_id_set", Sets.newHashSet());
        Set<String> storedPopupMsg = messagePreferences.getStringSet("key_popup_msg_id_set", Sets.newHashSet());

        // Each case contributes at most its close and open messages. A case is skipped when it is
        // empty, when its current message is not marked for Android, or when it falls outside the
        // display window.
        for (String caseId : messageSource.statusMap.keySet()) {
            MessageDownloadTask.CaseOpenClose statusCase = messageSource.statusMap.get(caseId);

            if (statusCase == null || !statusCase.hasAny()) {
                continue;
            }

            MessageDownloadTask.MessageCase messageCase = statusCase.current();
            if (!messageCase.android || !isWithinDisplayWindow(statusCase)) {
                continue;
            }

            // A closed case appears only after its open message was read, and then only while the
            // close message is unread or has no popup record; its open message comes along if that
            // open message has no popup record. An open-only case appears while it is unread or
            // has no popup record.
            if (statusCase.close != null) {
                if (storedReadOpenMsg.contains(caseId)) {
                    if (!storedReadCloseMsg.contains(caseId) || !storedPopupMsg.contains(statusCase.close.type + ":" + caseId)) {
                        result.add(statusCase.close);
                        if (statusCase.open != null && !storedPopupMsg.contains(statusCase.open.type + ":" + caseId)) {
                            result.add(statusCase.open);
                        }
                    }
                }
            } else if (statusCase.open != null) {
                if (!storedReadOpenMsg.contains(caseId) || !storedPopupMsg.contains(statusCase.open.type + ":" + caseId)) {
                    result.add(statusCase.open);
                }
            }
        }

        // Sorted newest first by timestamp, because the comparator compares its second argument to
        // its first.
        Collections.sort(result, new MessageTimeComparator());

        AppUtils.logInfo(TAG, "[getValidMessages] " + result);

        return result;
    }

    private static class MessageTimeComparator implements Comparator<MessageDownloadTask.MessageCase> {

        @Override
        public int compare(MessageDownloadTask.MessageCase o1, MessageDownloadTask.MessageCase o2) {
            // Swapping o2 and o1 reverses the natural order, so a larger timestamp comes first;
            // Long.compare avoids the overflow a subtraction could give.
            return Long.compare(o2.timestamp, o1.timestamp);
        }
    }
}
