/*
 * Plays a looping ringing sound on an incoming-call screen while a banner ad loads and an
 * interstitial is preloaded. After 8000 ms the label becomes "User Busy" and the ringing is
 * swapped for a busy signal; 5000 ms later the screen closes, after the interstitial if one is
 * loaded. The end-call button takes the same close path. The handler and mediaPlayer fields are
 * shared by the delayed steps and by onDestroy, which cancels pending steps and releases the
 * player.
 */
package com.zenrotec.btsjhope.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrotec.btsjhope.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CallPage extends AppCompatActivity implements View.OnClickListener {

    ImageView endCallImage;
    Context context;
    TextView callingText;
    public AdRequest adRequest;
    InterstitialAd interstitialAd;
    public MediaPlayer mediaPlayer;
    AdView adView;
    Handler handler;
    /**
     * Becomes true only at the end of onDestroy; the busy-signal step reads it before starting
     * playback.
     */
    boolean destroyed = false;

    /**
     * Releases the player and clears the field, so a second call does nothing; both the busy
     * switch and onDestroy rely on this.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;


        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageView_end_call) {
            // When an ad is loaded, finish waits for onAdClosed. Otherwise the screen closes at
            // once. The listener is set before the ad shows.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();

                    }

                });
            } else {

                finish();

            }
            // Runs after the listener is set; if no ad is loaded, finish has already run and this
            // call only requests a new ad.
            showInterstitial();



        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screen_activity);
        context=this;


        adRequest = new AdRequest.Builder().build();
        // MediaPlayer.create returns a prepared player, so start can follow without a prepare
        // step.
        mediaPlayer= MediaPlayer.create(context,R.raw.ringingphone);

        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_incoming_call));
        interstitialAd.loadAd(adRequest);






        endCallImage=findViewById(R.id.imageView_end_call);
        callingText=findViewById(R.id.calling_text);
        endCallImage.setOnClickListener(this);

        handler=new Handler();
        // The two delays chain, so without a tap the screen closes about 13000 ms after opening
        // (8000 ms to busy, then 5000 ms more).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                callingText.setText("User Busy");
                stopPlaying();
                // The busy player is stored in the same field, so onDestroy stops and releases it
                // too; unlike the ringing, it is not set to loop.
                mediaPlayer= MediaPlayer.create(context,R.raw.busysignal);
               	// onDestroy removes this runnable, so no busy player is created after destroy.
               	if(!destroyed)
					mediaPlayer.start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {




                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    finish();
                                }


                            });
                        } else {

                            finish();
                        }
                        showInterstitial();

                    }
                },5000);




            }
        },8000);




    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // A null token removes every pending runnable on this handler, both the busy step and the
        // close step.
        handler.removeCallbacksAndMessages(null);
        this.stopPlaying();
        destroyed=true;


    }

    @Override
    protected void onStop() {
        super.onStop();

        // Requests another interstitial whenever the screen leaves view.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only when loaded, but requests a fresh load either way, so the next check may
     * find one ready.
     */
    public void showInterstitial() {
        if (interstitialAd != null &&interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd.loadAd(adRequest);
    }



}
