/*
 * Shows a four-digit PIN pad that must be passed before the app opens MainActivity or a contact
 * chat. onCreate picks a light or dark layout from a stored preference, reads which screen to open
 * from the launching intent, wires the keypad and loads the stored PIN. Each key press goes from
 * onClick to appendDigit, which fills the four indicator dots. At four digits it either launches
 * the target and finishes, or shows a wrong-PIN state. A wrong PIN posts a delayed message to
 * PinMessageHandler, which clears the entry and restores the prompt; enteredPin is the state these
 * methods share.
 */
package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import app.ads.StorageHelper;

/**
 * Listens to clicks on all eleven keypad views itself, so one onClick switch decides what every
 * key does.
 */
public class Lock_Screen extends AppCompatActivity implements View.OnClickListener {

    public RelativeLayout number1Layout;
    public RelativeLayout number2Layout;
    public RelativeLayout number3Layout;
    public RelativeLayout number4Layout;
    public RelativeLayout number5Layout;
    public RelativeLayout number6Layout;
    public RelativeLayout number7Layout;
    public RelativeLayout number8Layout;
    public RelativeLayout number9Layout;
    public RelativeLayout number0Layout;
    public RelativeLayout crossLayout;

    /**
     * Digits typed so far, at most four; starts empty and is emptied again after each wrong
     * attempt.
     */
    public String enteredPin = "";
    /**
     * Compared by string equality with enteredPin once four digits have been entered.
     */
    public String savedPin;
    public ImageView passImage1;
    public ImageView passImage2;
    public ImageView passImage3;
    public ImageView passImage4;

    /**
     * Created at the end of onCreate; appendDigit uses it to schedule, cancel or run early the
     * delayed reset, which is message what 0.
     */
    public Handler handler;
    public TextView promptView;
    /**
     * Set to match the layout chosen in onCreate, so the reset restores the prompt in white on the
     * dark layout and black on the light one.
     */
    public Boolean darkMode;
    /**
     * Taken from the launching intent; when true it wins over openMessenger after a correct PIN.
     */
    public Boolean openWhatsapp = false;
    public Boolean openMessenger;
    public String contactName;
    /**
     * Passed on to MainActivity after a correct PIN when neither chat flag is set; stays 0 when
     * the intent carries none.
     */
    public int chatPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The title feature has to be requested before setContentView, which is why the window
            // setup runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (NullPointerException e) {
        }

        // Dark mode stays off unless the preference has been stored as true.
        if ( StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref),false,getApplicationContext()) ) {
            setContentView(R.layout.activity_lock_screen_dark);
            darkMode = true;
        } else {
            setContentView(R.layout.activity_lock_screen);
            darkMode = false;
        }

        // The banner_container view is hidden on this screen whichever layout was chosen.
        findViewById(R.id.banner_container).setVisibility(View.GONE);

        // Each extra is read in its own try, so a failure on one leaves that field at its default
        // and the others still load.
        try {
            openWhatsapp = getIntent().getBooleanExtra(getResources().getString(R.string.open_whatsapp_act) , false );
        } catch (Exception e){}
        try {
            openMessenger = getIntent().getBooleanExtra(getResources().getString(R.string.open_messenger_act) , false );
        } catch (Exception e){}
        try {
            contactName = getIntent().getStringExtra(getResources().getString(R.string.contact_name_pref));
        } catch ( Exception e ){}
        try {
            chatPosition = getIntent().getIntExtra(getResources().getString(R.string.chat_position_from_chathead), 0);
        } catch ( Exception e ){}

        // Both happen before the user can type, so the views, the stored PIN and the handler are
        // all ready when the first click arrives.
        bindViews();
        loadSavedPin();

        handler = new Handler(new PinMessageHandler());
    }

    public final void loadSavedPin () {
        // When no PIN has been stored yet, the expected PIN is "0000".
        savedPin = StorageHelper.getInstance().getStringPref(getResources().getString(R.string.pin_pref), "0000", Lock_Screen.this);
    }

    public final void bindViews () {
        passImage1 = (ImageView) findViewById(R.id.imagePass1);
        passImage2 = (ImageView) findViewById(R.id.imagePass2);
        passImage3 = (ImageView) findViewById(R.id.imagePass3);
        passImage4 = (ImageView) findViewById(R.id.imagePass4);

        number1Layout = (RelativeLayout) findViewById(R.id.number1);
        number2Layout = (RelativeLayout) findViewById(R.id.number2);
        number3Layout = (RelativeLayout) findViewById(R.id.number3);
        number4Layout = (RelativeLayout) findViewById(R.id.number4);
        number5Layout = (RelativeLayout) findViewById(R.id.number5);
        number6Layout = (RelativeLayout) findViewById(R.id.number6);
        number7Layout = (RelativeLayout) findViewById(R.id.number7);
        number8Layout = (RelativeLayout) findViewById(R.id.number8);
        number9Layout = (RelativeLayout) findViewById(R.id.number9);
        number0Layout = (RelativeLayout) findViewById(R.id.number0);
        crossLayout = (RelativeLayout) findViewById(R.id.cross);

        promptView = (TextView) findViewById(R.id.textViewEnterPin);

        number1Layout.setOnClickListener(this);
        number2Layout.setOnClickListener(this);
        number3Layout.setOnClickListener(this);
        number4Layout.setOnClickListener(this);
        number5Layout.setOnClickListener(this);
        number6Layout.setOnClickListener(this);
        number7Layout.setOnClickListener(this);
        number8Layout.setOnClickListener(this);
        number9Layout.setOnClickListener(this);
        number0Layout.setOnClickListener(this);
        crossLayout.setOnClickListener(this);
    }

    /**
     * Removes the final character, so "123" becomes "12". On an empty string substring(0, -1)
     * throws, the exception is swallowed and "" comes back unchanged, so deleting past the start
     * has no effect.
     */
    public String deleteLastChar(String str) {
        try {
            str = str.substring(0, str.length() - 1);
        } catch (Exception ex){}
        return str;
    }

    /**
     * Redraws the dots after a deletion: for N digits entered, the first N show closed. Only
     * length 0 hides the delete key again, and lengths outside 0 to 4 leave the views as they are.
     */
    public void updatePassImages () {
        switch (enteredPin.length()) {
            case 0:
                passImage1.setImageResource(R.mipmap.open_pass);
                passImage2.setImageResource(R.mipmap.open_pass);
                passImage3.setImageResource(R.mipmap.open_pass);
                passImage4.setImageResource(R.mipmap.open_pass);
                crossLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                passImage1.setImageResource(R.mipmap.closed_pass);
                passImage2.setImageResource(R.mipmap.open_pass);
                passImage3.setImageResource(R.mipmap.open_pass);
                passImage4.setImageResource(R.mipmap.open_pass);
                break;
            case 2:
                passImage1.setImageResource(R.mipmap.closed_pass);
                passImage2.setImageResource(R.mipmap.closed_pass);
                passImage3.setImageResource(R.mipmap.open_pass);
                passImage4.setImageResource(R.mipmap.open_pass);
                break;
            case 3:
                passImage1.setImageResource(R.mipmap.closed_pass);
                passImage2.setImageResource(R.mipmap.closed_pass);
                passImage3.setImageResource(R.mipmap.closed_pass);
                passImage4.setImageResource(R.mipmap.open_pass);
                break;
            case 4:
                passImage1.setImageResource(R.mipmap.closed_pass);
                passImage2.setImageResource(R.mipmap.closed_pass);
                passImage3.setImageResource(R.mipmap.closed_pass);
                passImage4.setImageResource(R.mipmap.closed_pass);
                break;
        }
    }

    /**
     * Runs on the thread whose looper the handler took in onCreate. what 0 resets the entry and
     * the prompt; what 1 opens MainActivity and closes this screen.
     */
    public class PinMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch ( msg.what ) {
                    case 0:
                        // Clearing here as well covers the case where appendDigit dispatches the
                        // reset directly.
                        Lock_Screen.this.enteredPin = "";
                        passImage1.setImageResource(R.mipmap.open_pass);
                        passImage2.setImageResource(R.mipmap.open_pass);
                        passImage3.setImageResource(R.mipmap.open_pass);
                        passImage4.setImageResource(R.mipmap.open_pass);

                        promptView.setText(R.string.enter_pin);
                        if ( darkMode ){
                            promptView.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            promptView.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case 1: startActivity( new Intent (Lock_Screen.this, MainActivity.class));
                        finish();
                        break;

                }
            }
            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    /**
     * Adds one digit to the entry, marks its dot closed and checks the PIN on the fourth digit. A
     * null digit is ignored.
     */
    public final void appendDigit ( String digit ){
        if (digit != null && enteredPin != null) {
            // A digit typed before the delayed reset after a wrong PIN runs that reset now, so
            // the reset does not clear the new digit later.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
                handler.dispatchMessage(handler.obtainMessage(0));
            }
            enteredPin += digit;
            // Only the dots up to the new length are closed; the first digit also shows the delete
            // key.
            switch (enteredPin.length()) {
                case 1:
                    passImage1.setImageResource(R.mipmap.closed_pass);
                    crossLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    passImage1.setImageResource(R.mipmap.closed_pass);
                    passImage2.setImageResource(R.mipmap.closed_pass);
                    break;
                case 3:
                    passImage1.setImageResource(R.mipmap.closed_pass);
                    passImage2.setImageResource(R.mipmap.closed_pass);
                    passImage3.setImageResource(R.mipmap.closed_pass);
                    break;
                case 4:
                    passImage1.setImageResource(R.mipmap.closed_pass);
                    passImage2.setImageResource(R.mipmap.closed_pass);
                    passImage3.setImageResource(R.mipmap.closed_pass);
                    passImage4.setImageResource(R.mipmap.closed_pass);
                    break;
            }
            // Example: with savedPin "1234", keys 1, 2, 3, 4 open the target; keys 1, 2, 3, 5
            // reach length 4 without a match and take the wrong-PIN branch.
            if ( enteredPin.length() == 4 && enteredPin.equals(savedPin)) {
                if (openWhatsapp) {
                    // Contact_Chat_Act takes the contact from this pref before the extra.
                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.contact_name_pref), this.contactName, getApplicationContext());
                    // This route also flags the chat as opened from a notification; the Messenger
                    // route below does not.
                    Lock_Screen.this.startActivity( new Intent ( this , Contact_Chat_Act.class)
                            .putExtra(getResources().getString(R.string.contact_name_pref), contactName)
                            .putExtra(getResources().getString(R.string.from_notification), true) );
                    finish();
                } else if (openMessenger) {
                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.contact_name_pref), this.contactName, getApplicationContext());
                    Lock_Screen.this.startActivity( new Intent ( this , Contact_Chat_Act_Messenger_for_notification.class)
                            .putExtra(getResources().getString(R.string.contact_name_pref), contactName) );
                    finish();
                } else {
                    // Default route: MainActivity gets the contact name and chat position from the
                    // intent that opened this screen, which may be null and 0.
                    Lock_Screen.this.startActivity(new Intent(this, MainActivity.class)
                            .putExtra(getResources().getString(R.string.contact_name_pref), contactName)
                            .putExtra(getResources().getString(R.string.chat_position_from_chathead), chatPosition));
                    Lock_Screen.this.finish();
                }
            } else if (enteredPin.length() >= 4) {
                // The entry is emptied at once so the next key starts a new attempt. The closed
                // dots and the wrong-PIN prompt stay until the reset runs 500 ms later.
                Lock_Screen.this.enteredPin = "";
                handler.sendEmptyMessageDelayed(0, 500);

                promptView.setText(R.string.wrong_pin);
                // The theme-aware getColor overload exists from API 23; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    promptView.setTextColor(getResources().getColor(R.color.pattern_wrong, getTheme()));
                } else {
                    promptView.setTextColor(getResources().getColor(R.color.pattern_wrong));
                }
                // The delete key is hidden because the entry is already empty.
                crossLayout.setVisibility(View.INVISIBLE);
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        // Vibrates for 300 ms as feedback for the wrong PIN when a vibrator
                        // service is available.
                        vibrator.vibrate(300);
                    }
                } catch (NullPointerException ne) {}
            }
        }
    }

    @Override
    public void onClick(View v) {
        if ( v!= null) {
            switch (v.getId()) {
                case R.id.number0:
                    appendDigit("0");
                    break;
                case R.id.number1:
                    appendDigit("1");
                    break;
                case R.id.number2:
                    appendDigit("2");
                    break;
                case R.id.number3:
                    appendDigit("3");
                    break;
                case R.id.number4:
                    appendDigit("4");
                    break;
                case R.id.number5:
                    appendDigit("5");
                    break;
                case R.id.number6:
                    appendDigit("6");
                    break;
                case R.id.number7:
                    appendDigit("7");
                    break;
                case R.id.number8:
                    appendDigit("8");
                    break;
                case R.id.number9:
                    appendDigit("9");
                    break;
                case R.id.cross:
                    enteredPin = deleteLastChar ( enteredPin );
                    updatePassImages();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
