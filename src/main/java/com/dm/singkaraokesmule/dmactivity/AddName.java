/*
 * Lets the user type a profile handle, checks it against a character pattern, fetches the public
 * profile page at that handle's URL and stores the account parsed from it before opening the user
 * list. Input is wired up only when the device is online; otherwise the no-connection panel
 * replaces the form. The keyboard Go action and the save button both call validUsers, which calls
 * findUser, whose response callback parses the page, adds or updates the row through usersDB and
 * then calls goToUserList. The stored user count decides several branches: whether extra ads load,
 * whether an interstitial can take the place of a lookup, what the menu shows and what Back does.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmartDataConn;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddName extends MainMenu
{
	/**
	 * Held so the help button's anonymous listener, where this is the listener rather than the
	 * activity, can build the tutorial dialog.
	 */
	private Context context;
	private Resources res;
	private Toolbar toolbar;
	private EditText editTextUser;
	private CircularProgressBar progressBar;
	private GlobalDataUtils globalUtils;
	private UsersDataB usersDB;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user);

		this.context = this;	
		this.res = getResources();
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(res.getString(R.string.add_user_title));
		globalUtils = new GlobalDataUtils(this);
		usersDB = new UsersDataB(this);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.dm_logo));
		}
		
		LinearLayout layoutNoInet = findViewById(R.id.noinet);
		LinearLayout adView = findViewById(R.id.adView);
		NestedScrollView nestedScroll = findViewById(R.id.nestedScroll);
		editTextUser = findViewById(R.id.editTextUser);
		Button buttonSaveUser = findViewById(R.id.buttonSaveUser);
		Button buttonHelp = findViewById(R.id.buttonHelp);
		progressBar = findViewById(R.id.progressBar);
		
		if(!globalUtils.isOnline())
		{
			layoutNoInet.setVisibility(View.VISIBLE);
			nestedScroll.setVisibility(View.GONE);
		}
		else
		{
			globalAds.banner50(adView);

			// Ads beyond the banner are prepared only once at least one user is stored, so a
			// first-time user sees just the banner here.
			if(usersDB.count() != 0)
			{
				globalAds.loadInterstitial();
				globalAds.requestNative();
			}

			editTextUser.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean handled = false;
					// Only the Go IME action is consumed; other actions return false so the editor
					// keeps its default handling.
					if (actionId == EditorInfo.IME_ACTION_GO)
					{
						validUsers(v);
						handled = true;
					}
					return handled;
				}
			});

			buttonSaveUser.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					validUsers(v);
				}
			});

			buttonHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PopUpTutorial dialogTutorial = new PopUpTutorial(context);
					dialogTutorial.show();
				}
			});
		}
	}

	private void validUsers(View v)
	{
		String username = editTextUser.getText().toString();

		// matches() must cover the whole string, so one bad character rejects it: "ann_1" passes,
		// while "ann 1" fails because of the space.
		if(username.isEmpty() || !username.matches("^[-a-zA-Z0-9._]+"))
			showMsg(res.getString(R.string.add_user_text_empty));
		else
		{
			if(usersDB.count() != 0)
			{
				// When users are stored and showInterstitial returns true, this press does not
				// hide the keyboard or start the lookup.
				if(!globalAds.showInterstitial())
				{
					globalUtils.HideKeyboard(v);
					findUser(username);
				}
			}
			else
			{
				globalUtils.HideKeyboard(v);
				findUser(username);
			}
		}
	}
	
	private void findUser(final String username)
	{
		// The handle is appended as typed; the pattern above already limits it to letters, digits,
		// hyphen, dot and underscore, all unreserved in URLs.
		String smartUrl = "https://www.smule.com/" + username;
		
		SmartDataConn smartconn = new SmartDataConn(this, smartUrl, null, new SmartDataConn.Response()
		{
			@Override
			public void onStart()
			{
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish(int httpCode, String data)
			{
				progressBar.setVisibility(View.GONE);
				boolean userfound = false;

				if(data != null)
				{
					if(!data.isEmpty())
					{
						try
						{
							// The profile page embeds the user as a JSON object before "followingConfig"
							Pattern pattern = Pattern.compile("\"user\":(.*?),\"followingConfig\"");
							// The lazy group takes the shortest text between "user": and
							// ,"followingConfig"; a page without both markers leaves userfound
							// false.
							Matcher matcher = pattern.matcher(data);

							if(matcher.find())
							{
								String dataUser = matcher.group(1);
								JSONObject json = new JSONObject(dataUser);

								// All three keys must be present and non-null, otherwise the user
								// counts as not found.
								if(json.has("account_id") && !json.isNull("account_id") &&
										json.has("pic_url") && !json.isNull("pic_url") &&
										json.has("handle") && !json.isNull("handle"))
								{
									userfound = true;

									String accountId = json.getString("account_id");
									String picUrl = json.getString("pic_url");
									String handle = json.getString("handle");

									// A known account id has its picture and handle refreshed
									// instead of gaining a second row; the update result is not
									// checked.
									if(usersDB.exists(accountId))
									{
										usersDB.update(accountId, picUrl, handle);
										goToUserList();
									}
									else
									{
										if(usersDB.add(accountId, picUrl, handle))
											goToUserList();
										else
											showMsg(res.getString(R.string.general_error, "Saving " + username + " into database failed."));
									}
								}
							}
						}
						catch (JSONException e)
						{
							// A parse failure leaves userfound false, so the user still gets the
							// not-found message below.
							e.printStackTrace();
						}
					}
				}

				// Reached for a null or empty response, no pattern match, missing fields or
				// malformed JSON alike.
				if(!userfound)
					showMsg(res.getString(R.string.add_user_notfound, username));
			}
		});

		smartconn.execute();
	}

	private void goToUserList()
	{
		Intent intent = new Intent(AddName.this, ListUserData.class);
		startActivity(intent);
		overridePendingTransition (R.anim.slid_in, R.anim.slid_out);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// With no stored users the options menu is emptied before the superclass prepares it.
		if(usersDB.count() == 0)
			menu.clear();

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
		// With no users stored, Back opens the overflow menu instead of leaving; otherwise it
		// calls exitApp.
		if(usersDB.count() == 0)
			toolbar.showOverflowMenu();
		else
			exitApp();
	}

	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
	}
	
	private void showMsg(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
