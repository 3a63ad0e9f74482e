/*
 * Runs a scripted chat. Each user message becomes a timestamped row, then the reply at the current
 * messageIndex of a string array appears after a typing indicator. The static messageIndex counts
 * sends; once it reaches maxMessages, sends only clear the input. The phone button opens CallPage,
 * sometimes after an interstitial, and sets returnedFromCall so that onRestart posts a fixed
 * call-end reply. A background thread tries an interstitial every minute, gated by chatVisible
 * from onPause and onResume.
 */
package com.zenrotec.btsjhope.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenrotec.btsjhope.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class MainChatPage extends AppCompatActivity {

	Context context;
	EditText messageInput;
	ImageView sendButton;
	public LinearLayout msgContainer;
	public ScrollView scrollV;
	AdRequest adRequest;
	private InterstitialAd mInterstitialAd;
	/**
	 * Created at field setup on the main thread, so the interval thread can post UI work back
	 * through it.
	 */
	Handler handler=new Handler();
	Thread intervalThread;
	TextView typingStatus;
	ArrayList<String> messageList;
	/**
	 * Set to 19 in onCreate; sends that push messageIndex to this value or past it get no reply.
	 */
	static int maxMessages;
	String[] messageArray;
	/**
	 * Reset to 0 in each onCreate; index 0 is the greeting shown at once.
	 */
	static int  messageIndex;
	/**
	 * Set when CallPage is started and cleared by onRestart, so each call yields one call-end
	 * reply.
	 */
	boolean returnedFromCall;
	boolean chatVisible;

	RelativeLayout rootLayout ;
	ImageButton phoneButton;
	/**
	 * Set when a reply's typing row appears; the phone button clears it.
	 */
	boolean replyPending=false;

	/**
	 * Character.toChars yields a surrogate pair for code points above 0xFFFF, so the string can
	 * hold two chars for one symbol.
	 */
	public String getEmojiByUnicode(int type) {
		return new String(Character.toChars(type));
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		context = this;
		messageIndex=0;


		 // systemGeneratorMessage reads up to index 18 of this list (maxMessages minus one), so
		 // the array needs at least 19 entries or get throws.
		 messageArray=getResources().getStringArray(R.array.system_message_array);
		 maxMessages=19;
		chatVisible=true;

		messageList=new ArrayList<>(Arrays.asList(messageArray ));
		adRequest = new AdRequest.Builder().build();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_interval));
		mInterstitialAd.loadAd(adRequest);

		rootLayout = findViewById(R.id.layout_rootView);
		messageInput = findViewById(R.id.eidtText_type_message);
		sendButton = findViewById(R.id.imageView_send);
		typingStatus=findViewById(R.id.textView_online_typing);

		// With messageIndex 0 this adds the greeting row at once and assigns msgContainer, which
		// sendUserMessage needs before the first send.
		systemGeneratorMessage();

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (messageInput.getText().toString().length() < 1) {
					messageInput.setError("Please type your message");

				} else {
					// Increments before the check: send 18 gives index 18 and a reply, send 19
					// gives 19 and is dropped, and the count keeps growing after that.
					messageIndex++;
					if(messageIndex>=maxMessages){
						messageInput.setText("");
						return;

					}else {


						// The user row is added first, so the delayed reply always lands below it.
						sendUserMessage(messageInput.getText().toString());
						systemGeneratorMessage();
						messageInput.setText("");

					}

				}
			}
		});




		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
				if (heightDiff > 100) { // a large height difference is taken as the keyboard being open
					Log.e("MyActivity", "keyboard opened");
					// Runs on every layout pass while the difference stays above 100, so scrolling
					// can be requested many times.
					scrollDown();
				}else{
					Log.e("MyActivity", "keyboard closed");
				}
			}
		});


		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Clears the empty-message error as soon as the text changes.
				messageInput.setError(null);


			}
		});


		phoneButton=findViewById(R.id.image_button_phone);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(!replyPending)
				{

					replyPending=false;

					// Waits 2000 ms, then starts CallPage either at once or when the interstitial
					// closes; both routes set returnedFromCall.
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
								mInterstitialAd.setAdListener(new AdListener() {
									@Override
									public void onAdClosed() {
										super.onAdClosed();


										Intent intent=new Intent(context,CallPage.class);
										startActivity(intent);
										// Set after startActivity so that onRestart, on return
										// from the call, posts the call-end reply.
										returnedFromCall=true;



									}
								});
							} else {
								Intent intent=new Intent(context,CallPage.class);
								startActivity(intent);
								returnedFromCall=true;
							}
							// Runs after the listener is set; if no ad was loaded, CallPage has
							// already started and this only requests a load.
							showInterstitial();


						}
					},2000);



				}else{


					replyPending=false;
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
						mInterstitialAd.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								super.onAdClosed();


								Intent intent=new Intent(context,CallPage.class);
								startActivity(intent);
								returnedFromCall=true;



							}
						});
					} else {
						Intent intent=new Intent(context,CallPage.class);
						startActivity(intent);
						returnedFromCall=true;
					}
					// Same flow as the delayed branch, but with no 2000 ms wait.
					showInterstitial();






				}




			}
		});



		showafterSomeInterval();

	}


	@Override
	public void onDestroy() {

		super.onDestroy();
		chatVisible=false;
		// Interrupting wakes the sleeping thread with InterruptedException, which its catch turns
		// into a return.
		intervalThread.interrupt();


	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops the periodic ad while the chat is hidden; onResume sets it back.
		chatVisible=false;


	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the activity returns from stopped, such as coming back from
		// CallPage, so the call-end reply is posted then.
		if(returnedFromCall){

			systemCallEndMessage();
			returnedFromCall=false;


		}



	}

	@Override
	public void onResume() {

		super.onResume();
		chatVisible=true;

	}



	@Override
	protected void onStop() {
		super.onStop();

		// Requests a new interstitial each time the chat leaves view.
		mInterstitialAd.loadAd(adRequest);
	}






	/**
	 * Looks up the scroll view on each call and waits 100 ms so new rows are laid out before
	 * scrolling to the bottom.
	 */
	public void scrollDown() {
		scrollV = findViewById(R.id.scrollV);
		scrollV.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollV.fullScroll(View.FOCUS_DOWN);

			}
		}, 100);
	}


	public void sendUserMessage(String message) {
		String currentDateTimeString = DateFormat.getTimeInstance(DateFormat.SHORT)
				.format(new Date());
		// Inflates with attachToRoot false so layout params come from the parent; the row is added
		// to msgContainer by hand below.
		TableRow tableRow = (TableRow) this.getLayoutInflater().inflate(R.layout.user_msg_row, msgContainer, false);
		TextView userMsgTxt = (TextView) this.getLayoutInflater().inflate(R.layout.user_msg_txt, tableRow, false);
		TextView userMsgTime = (TextView) this.getLayoutInflater().inflate(R.layout.user_msg_time, tableRow, false);
		userMsgTxt.setText(message);
		userMsgTime.setText(currentDateTimeString);
		// Text goes in column 0 and the time in column 1.
		tableRow.addView(userMsgTxt, 0);
		tableRow.addView(userMsgTime, 1);
		msgContainer.addView(tableRow);
		scrollDown();


	}


	/**
	 * After a shown ad, the next load is put off by 10000 ms; when none is loaded, a load is
	 * requested at once.
	 */
	public void showInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();

			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mInterstitialAd.loadAd(adRequest);

				}
			},10000);

		}else{
			mInterstitialAd.loadAd(adRequest);
		}

	}





	// shows an interstitial every minute while the chat is visible
	public void showafterSomeInterval() {

		// Sleeps 60000 ms per tick and posts the work to the main-thread handler, because ads and
		// views are touched there. The loop ends when onDestroy interrupts the thread; chatVisible,
		// cleared in onPause, keeps ads from showing while the chat is hidden.
		intervalThread = new Thread(new Runnable() {
			@Override
			public void run() {

				while (true) {

					try {
						Thread.sleep(60000L);

						handler.post(new Runnable() {
							@Override
							public void run() {


								if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
									// Replaces any listener set by the phone button, so closing a
									// timed ad does not start CallPage.
									mInterstitialAd.setAdListener(new AdListener() {
										@Override
										public void onAdClosed() {
											super.onAdClosed();


										}
									});
								}
								// chatVisible is read on the main thread when the post runs, not
								// when the thread wakes.
								if(chatVisible){

									showInterstitial();
								}
							}
						});
					} catch (Exception e) {
						// Any exception, including the interrupt from onDestroy, ends the loop and
						// the thread.
						return;
					}
				}
			}
		});
		intervalThread.start();
	}


	/**
	 * Posts the fixed call-end reply with the same 1000 ms and 3000 ms typing steps as
	 * systemGeneratorMessage, but only when messageIndex is above 0; otherwise nothing is added.
	 */
	public void systemCallEndMessage() {

		String currentDateTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		msgContainer = findViewById(R.id.msgContainer);
		final TableRow tableRow = (TableRow) this.getLayoutInflater().inflate(R.layout.system_msg_row, msgContainer, false);
		final Typer systemMsgTxt = (Typer) this.getLayoutInflater().inflate(R.layout.system_msg_txt, tableRow, false);
		final TextView systemMsgTime = (TextView) this.getLayoutInflater().inflate(R.layout.system_msg_time, tableRow, false);
		// Captured now, so the offline check uses the index from when the call ended.
		final int index=messageIndex;


		systemMsgTime.setText(currentDateTimeString);

		if (messageIndex>0) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					typingStatus.setText(getString(R.string.user_typing));
					// The dots appear one per 150 ms as the typing indicator.
					systemMsgTxt.animateText("...............");
					tableRow.addView(systemMsgTxt, 0);
					msgContainer.addView(tableRow);
					scrollDown();


					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							typingStatus.setText("online");
							final String  replyMessage="I am really sorry i cant talk rightnow.I will call you later when i will be free. "+ getEmojiByUnicode(0x1F616);

							systemMsgTxt.setText(replyMessage);

							// Removing and re-adding moves the row to the bottom, after any rows
							// added during the 3000 ms wait, and adds the time column.
							tableRow.removeView(systemMsgTxt);
							msgContainer.removeView(tableRow);

							tableRow.addView(systemMsgTxt, 0);
							tableRow.addView(systemMsgTime, 1);
							msgContainer.addView(tableRow);
							scrollDown();

							// With maxMessages 19, an index of 18 or higher shows "offline".
							if(index>=maxMessages-1){
								typingStatus.setText("offline");

							}

						}
					}, 3000);
				}
			}, 1000);

		}


	}



	/**
	 * Index 0 adds the reply at once; any other index waits 1000 ms, shows a typing row, and 3000
	 * ms later swaps in the reply with the time.
	 */
	public void systemGeneratorMessage() {

		

		String currentDateTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		msgContainer = findViewById(R.id.msgContainer);
		// The text and the index that picks the emoji are fixed here, so a quicker second send
		// cannot change this reply 4000 ms later.
		final String replyMessage=messageList.get(messageIndex);
		final int index=messageIndex;



		final TableRow tableRow = (TableRow) this.getLayoutInflater().inflate(R.layout.system_msg_row, msgContainer, false);
		final Typer systemMsgTxt = (Typer) this.getLayoutInflater().inflate(R.layout.system_msg_txt, tableRow, false);
		final TextView systemMsgTime = (TextView) this.getLayoutInflater().inflate(R.layout.system_msg_time, tableRow, false);


		systemMsgTime.setText(currentDateTimeString);

		if (messageIndex>0) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Stays true from when the typing row appears until the phone button clears
					// it.
					replyPending=true;

					typingStatus.setText(getString(R.string.user_typing));
					systemMsgTxt.animateText("................");
					tableRow.addView(systemMsgTxt, 0);
					msgContainer.addView(tableRow);
					scrollDown();


					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							typingStatus.setText("online");

							tableRow.removeView(systemMsgTxt);
							msgContainer.removeView(tableRow);

							// Appends a code point chosen by the captured index; indexes with no
							// case, such as 3, get the reply text alone.
							switch (index) {
								case 1:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;
								case 2:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60B));
									break;
								case 4:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60A));
									break;

								case 5:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F632));
									break;
								case 7:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;

								case 9:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60A));
									break;
								case 11:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60F));
									break;

								case 13:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60B));
									break;
								case 15:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;
								case 17:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;

								case 18:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;

								case 21:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F60B));
									break;
								case 22:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F603));
									break;


								case 24:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F605));
									break;

								case 25:
									systemMsgTxt.setText(replyMessage + getEmojiByUnicode(0x1F618));
									break;

								default:
									systemMsgTxt.setText(replyMessage);

									break;

							}
							tableRow.addView(systemMsgTxt, 0);
							tableRow.addView(systemMsgTime, 1);
							msgContainer.addView(tableRow);
							scrollDown();

							// Index 18 is the last reply that can be sent, and 18 >= 18 turns the
							// status to "offline".
							if(index>=maxMessages-1){
								typingStatus.setText("offline");

							}

						}
					}, 3000);
				}
			}, 1000);

		}else{

			// The greeting has no delay, typing step or appended symbol.
			systemMsgTxt.setText(replyMessage);
			tableRow.addView(systemMsgTxt, 0);
			tableRow.addView(systemMsgTime, 1);
			msgContainer.addView(tableRow);
			scrollDown();
		}


	}


}
