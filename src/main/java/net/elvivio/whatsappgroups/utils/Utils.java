/*
 * Static helpers used by the app's screens: an email check, a password-length check, salted PBKDF2
 * password hashing and verification, line justification for a TextView using invisible spans, a
 * newest-first sort of groups, and a dialog that counts down to 24 hours after a given time. The
 * group-limit helpers share one GroupCreatedLimit record kept in PrefsStorage:
 * checkAllowCreateNewGroup reads it to decide, and newGroupCreated increases and saves it.
 * hashPassword and isPasswordCorrect must agree on the stored format and on the pbkdf2 parameters.
 */
package net.elvivio.whatsappgroups.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.model.GroupCreatedLimit;

public class Utils {
    private static final String EMAIL_PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final String PASSWORD_HASH_PREFIX = "pbkdf2$";

    public static boolean isEmailValid(String s){
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
       return  matcher.find();
    }

    /**
     * A salted PBKDF2 hash, "pbkdf2$salt$hash" in Base64, which "users" keeps in place of the
     * password itself.
     */
    public static String hashPassword(String password) {
        // A fresh 16-byte random salt is made on each call, so hashing the same password twice
        // gives different strings. Check passwords with isPasswordCorrect, not by comparing
        // strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return PASSWORD_HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + "$"
                + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
    }

    /** Checks a password against its stored hash; one stored before hashing is compared as is. */
    public static boolean isPasswordCorrect(String password, String stored) {
        // A value without the prefix is compared as plain text. A null stored value gives false,
        // provided password itself is not null.
        if (stored == null || !stored.startsWith(PASSWORD_HASH_PREFIX)) {
            return password.equals(stored);
        }
        // Base64 output contains no $ characters, so the split yields the prefix word, the salt
        // and the hash at indexes 0, 1 and 2.
        String[] parts = stored.split("\\$");
        // Recomputes the hash with the stored salt. MessageDigest.isEqual compares the lengths and
        // the whole arrays rather than stopping at the first byte that differs.
        return MessageDigest.isEqual(Base64.decode(parts[2], Base64.NO_WRAP),
                pbkdf2(password, Base64.decode(parts[1], Base64.NO_WRAP)));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            // Uses 10000 iterations and a 256-bit (32-byte) key. Changing either value, or the
            // algorithm name, makes every hash already stored fail verification.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so no hash is returned at all.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidPasswordLength(String password){
        // Only the length is checked. For example, abcde (5 characters) is rejected and abcdef (6
        // characters) passes.
        if(password==null||password.isEmpty()||password.length()<PASSWORD_MIN_LENGTH){
            return false;
        }

        return  true;
    }



    public static String getString(int id){
        return App.getAppContext().getResources().getString(id);
    }

    private static final  String UTC_PATTERN ="MM/dd/yyyy KK:mm:ss a Z";

    /**
     * Spreads each line except the last across the view's width. Every inner space gets a
     * transparent ImageSpan as wide as the line's leftover room divided by its number of inner
     * spaces, and leading and trailing spaces shrink to zero width.
     */
    public static void justify(final TextView textView) {
        final AtomicBoolean isJustify = new AtomicBoolean(false);
        final String textString = textView.getText().toString();
        final TextPaint textPaint = textView.getPaint();
        final CharSequence text = textView.getText();
        final Spannable builder = text instanceof Spannable ? (Spannable) text : new SpannableString(textString);
        // Posted so it runs after the view has been laid out, when getLayout, getLineCount and
        // getWidth return real values.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Each call makes its own flag, so the flag only stops this one runnable from
                // applying spans twice.
                if (!isJustify.get()) {
                    final int lineCount = textView.getLineCount();
                    final int textViewWidth = textView.getWidth();

                    for (int i = 0; i < lineCount; i++) {
                        int lineStart = textView.getLayout().getLineStart(i);
                        int lineEnd = textView.getLayout().getLineEnd(i);
                        String lineString = textString.substring(lineStart, lineEnd);
                        // the last line is left as it is
                        if (i == lineCount - 1) {
                            break;
                        }

                        String trimmedLineString = lineString.trim();
                        String blankTrimmedString = lineString.replaceAll(" ", "");
                        // Example: the line "ab cd " in a 100-pixel view, with "abcd" measuring
                        // 40, leaves 60 pixels. Trimmed length 5 minus 4 gives 1 gap, so that
                        // single inner space becomes 60 pixels wide and the trailing space becomes
                        // 0.
                        float widthDiff = textViewWidth - textPaint
                                .measureText(blankTrimmedString);
                        // Counts only the spaces between the first and last non-space characters,
                        // because the leading and trailing ones are removed by the trim.
                        int gapCount = trimmedLineString.length() - blankTrimmedString.length();
                        float gapWidth = widthDiff / gapCount;
                        Set<Integer> skipedSpaces = spacePositionInEnds(lineString);
                        for (int j = 0; j < lineString.length(); j++) {
                            char c = lineString.charAt(j);
                            if (c == ' ') {
                                Drawable drawable = new ColorDrawable(
                                        0x00ffffff);
                                if(skipedSpaces.contains(j)){
                                    drawable.setBounds(0, 0, 0, 0);
                                }else {
                                    drawable.setBounds(0, 0, (int) gapWidth, 0);
                                }
                                ImageSpan span = new ImageSpan(drawable);
                                // Span positions are offsets into the whole text, which is why
                                // lineStart is added to j.
                                int position = lineStart + j;
                                builder.setSpan(span, position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    // When the original text was Spannable, the spans were added to that same
                    // object; otherwise they were added to a copy built from its string.
                    textView.setText(builder);
                    isJustify.set(true);
                }
            }
        });
    }

    /**
     * Collects the indexes of a line's leading run of spaces and its trailing run. For example, "
     * ab c " gives {0, 1, 6}, and the space at 4 stays a normal gap.
     */
    private static Set<Integer> spacePositionInEnds(String text) {
        Set<Integer> set = new HashSet<>();

        for (int i =0;i<text.length();i++){
            if(text.charAt(i)==' '){
                set.add(i);
            }else {
                break;
            }
        }
        // An all-space line is fully covered by the forward scan, so the backward scan is skipped.
        if(set.size()==text.length()){ // contain only spaces  "   "

            return set;
        }

        // Stops above index 0, which the forward scan has already handled.
        for (int i=text.length()-1;i>0;i--){
            if(text.charAt(i)==' '){
                set.add(i);
            }else {
                break;
            }
        }

        return set;
    }

    /**
     * Returns null when no limit record is stored or creation is allowed; otherwise returns the
     * date string held in the record.
     */
    public static String checkAllowCreateNewGroup(){
        PrefsStorage prefsStorage = new PrefsStorage();
        GroupCreatedLimit limit = prefsStorage.getGroupCreatedLimit();
        if(limit!=null){
            if(!limit.isAllowCreateNewGroup()){
              return limit.getDateReachLimited();

            }else {
                // The record is saved back only on this branch; a refused check leaves storage
                // untouched.
                prefsStorage.setGroupCreatedLimit(limit);
            }
        }
        return null;
    }

    public static void newGroupCreated(){
        PrefsStorage prefsStorage = new PrefsStorage();
        GroupCreatedLimit limit= prefsStorage.getGroupCreatedLimit();
        // The first creation starts a new record.
        if(limit==null){
            limit = new GroupCreatedLimit();
        }
        // Call this after each successful creation so the next checkAllowCreateNewGroup sees the
        // increase.
        limit.increase();
        prefsStorage.setGroupCreatedLimit(limit);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view should be attached to a window; no flags
            // are passed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void sortByDateAddedDescending(List<Group>groups){
        // Sorts in place with larger dateAdded first; for example, 5, 9, 7 becomes 9, 7, 5. Equal
        // values keep their order because Collections.sort is stable.
        Collections.sort(groups, new Comparator<Group>() {
            @Override
            public int compare(Group m1, Group m2) {
                if (m1.dateAdded<m2.dateAdded) return 1;
                if (m1.dateAdded==m2.dateAdded) return 0;
                return -1;
            }
        });
    }

    public static void showTimerDialog(Context context,String finishDate){
           final String msg = context.getString(R.string.reach_limit_group_created);
           // Zero when finishDate does not parse, and negative once the 24 hours are over.
           final long duration = TimeUtils.getRemainTimeTo24After(finishDate);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        final AlertDialog alert = dialogBuilder.create();
        alert.show();
        // The dialog is already showing here; the text is filled in at once so the message does
        // not wait for the first tick.
        final TextView tvContent = dialogView.findViewById(R.id.tv_content);

            tvContent.setText(String.format("%s%s",msg,TimeUtils.getTimeStringFromDuration(duration)));
            Button ok = dialogView.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            // Ticks once a second. A zero or negative duration makes the timer finish, and so
            // dismiss the dialog, as soon as it starts.
            CountDownTimer timer = new CountDownTimer(duration,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Follows the timer's own remaining time, so a skipped tick does not drift.
                    final String formattedRemainTime = TimeUtils.getTimeStringFromDuration(millisUntilFinished);
                    tvContent.setText(String.format("%s%s",msg,formattedRemainTime));
                }

                @Override
                public void onFinish() {
                    alert.dismiss();
                }
            }.start();
            // OK, Back or the finish closes the dialog; the countdown stops with it.
            alert.setOnDismissListener(dialog -> timer.cancel());

    }

}
