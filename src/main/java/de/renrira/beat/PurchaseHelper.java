/*
 * Runs a purchase dialog over an IInAppBillingService, passing billing API version 3 on every
 * call. Creating the dialog starts skuDetailsQuery on a worker thread, which fetches details for
 * ten fixed product ids as subscriptions and as in-app items, then posts message 1 or 2 to
 * resultHandler. Message 1 builds one button per returned product, labelled as thanked when the
 * owned flags say it was bought. Message 2 closes the dialog with an error toast. The owned flags
 * come from ownedPurchasesQuery, which has to finish before message 1 for the buttons to reflect
 * ownership. Purchases start through the activity with request code 1001.
 */
package de.renrira.beat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PurchaseHelper
{
	MainActivity activity;
	/**
	 * Set from outside. When it is null, the dialog skips the details query and reports failure
	 * after two seconds.
	 */
	public IInAppBillingService billingService;
	/**
	 * Most recently constructed CustomDialog, assigned in its constructor. Message 2 dismisses
	 * whichever dialog this points to.
	 */
	public CustomDialog dialog;
	/**
	 * These views belong to the current dialog's layout. They are assigned in onCreateDialog and
	 * filled later by resultHandler.
	 */
	LinearLayout purchaseButtons;
	TextView purchaseText;
	ProgressBar progressBar;
	Typeface typeface;
	/**
	 * Responses of skuDetailsQuery, written on its worker thread and read by resultHandler once
	 * message 1 arrives.
	 */
	Bundle subsDetails;
	Bundle inappDetails;
	/**
	 * Cleared at the start of ownedPurchasesQuery and set when any recognised product is found.
	 */
	protected boolean hasAnyPurchase = false;
	Button buyButton;
	String pendingSku;
	/**
	 * Resolves through the activity's resources, so the handler and click listeners can use it
	 * outside the fragment.
	 */
	public final String getString2(int resId)
	{
		return activity.getResources().getString(resId);
	}
	public final void showPurchaseDialog()
	{
		// A new fragment each time; its constructor points the dialog field at it.
		CustomDialog dialog = new CustomDialog();
		dialog.show(activity.getFragmentManager(), "dunno");
	}
	public PurchaseHelper(MainActivity activity, Typeface typeface)
	{
		this.activity = activity;
		this.typeface = typeface;
		
	}
	@SuppressLint("ValidFragment")
	public class CustomDialog extends DialogFragment implements View.OnClickListener
	{
		
		public CustomDialog()
		{
			// Registering here lets resultHandler reach the fragment without a reference being
			// passed in.
			PurchaseHelper.this.dialog = this;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseHelper.this.activity);
			builder.setTitle(getString(R.string.removeAds));
			builder.setIcon(PurchaseHelper.this.activity.getResources().getDrawable(R.drawable.playstore));
			final View v = getActivity().getLayoutInflater().inflate(R.layout.inapppurchase, null);
			// The views are stored in PurchaseHelper fields rather than in the fragment, so
			// resultHandler can add buttons and change the text later.
			purchaseButtons = (LinearLayout) v.findViewById(R.id.purchaseButtons);
			purchaseText = (TextView) v.findViewById(R.id.textPurchase);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
			buyButton = (Button) v.findViewById(R.id.buy);
			buyButton.setOnClickListener(this);
			
			// Waiting state: the text and progress bar stay like this until message 1 replaces
			// them.
			purchaseText.setText(getString(R.string.pleaseWaitChecking));
			buyButton.setVisibility(View.GONE);
			// Without a bound billing service, report failure after a short delay
			if (billingService != null) new Thread(skuDetailsQuery).start();
			else new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					resultHandler.sendEmptyMessage(2);
				}
			}, 2000);
			builder.setView(v);
			return builder.create();
		}
		@Override
		public void onClick(View v)
		{
			// Buys pendingSku as an in-app item. The result returns to the activity under request
			// code 1001, and remote or send failures are dropped silently.
			if (v == buyButton)
			{
				try
				{
					Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), pendingSku, "inapp", "myThingy");
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}
				catch (RemoteException e)
				{
				}
				catch (IntentSender.SendIntentException e)
				{
				}
			}
		}
	}
	/**
	 * Ownership flags set by ownedPurchasesQuery. They start false and are only ever set to true,
	 * so a repeated query can add ownership but not remove it.
	 */
	boolean removeAdsOwned = false;
	boolean twoYearOwned = false;
	boolean threeYearOwned = false;
	boolean fourYearOwned = false;
	boolean fiveYearOwned = false;
	boolean oneOwned = false;
	boolean twoOwned = false;
	boolean threeOwned = false;
	boolean fourOwned = false;
	boolean fiveOwned = false;
	// Queries owned in-app items and subscriptions and records which ones were bought
	final Runnable ownedPurchasesQuery = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Only this flag is cleared here; the per-product flags keep values from earlier
				// runs.
				hasAnyPurchase = false;
				boolean queryNext = true;
				// Keeps querying while the response carries a continuation token; a RESPONSE_CODE
				// other than 0 ends the loop.
				while (queryNext)
				{
					Bundle ownedBundle = billingService.getPurchases(3, activity.getPackageName(), "inapp", null);
					if (ownedBundle.getInt("RESPONSE_CODE") == 0)
					{
						ArrayList ownedSkus = ownedBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList purchaseDataList = ownedBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList signatureList = ownedBundle.getStringArrayList("INAPP_DATA_SIGNATURE");
						String continuationToken = ownedBundle.getString("INAPP_CONTINUATION_TOKEN");
						for (int i = 0; i < purchaseDataList.size(); ++i)
						{
							String purchaseData = (String) purchaseDataList.get(i);
							String sku = (String) ownedSkus.get(i);
							// A malformed record throws JSONException. The outer Throwable catch
							// then ends the whole query, including the subscription pass that
							// follows.
							final JSONObject jo = new JSONObject(purchaseData);
							final String productId = jo.getString("productId");
							final String developerPayload = jo.getString("packageName");
							// A flag is set only when the record's productId matches and its
							// packageName equals "de.example.beat".
							if (productId.equals("beatone") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								oneOwned = true;
							}
							if (productId.equals("beattwo") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								twoOwned = true;
							}
							if (productId.equals("beatthree") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								threeOwned = true;
							}
							if (productId.equals("beatfour") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								fourOwned = true;
							}
							if (productId.equals("beatfive") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								fiveOwned = true;
							}
						}
						if (continuationToken != null) queryNext = true;
						else queryNext = false;
					}
					else queryNext = false;
				}
				queryNext = true;
				while (queryNext)
				{
					// Same pass for subscriptions, queried with the "subs" item type.
					Bundle ownedBundle = billingService.getPurchases(3, activity.getPackageName(), "subs", null);
					if (ownedBundle.getInt("RESPONSE_CODE") == 0)
					{
						ArrayList ownedSkus = ownedBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList purchaseDataList = ownedBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList signatureList = ownedBundle.getStringArrayList("INAPP_DATA_SIGNATURE");
						String continuationToken = ownedBundle.getString("INAPP_CONTINUATION_TOKEN");
						for (int i = 0; i < purchaseDataList.size(); ++i)
						{
							String purchaseData = (String) purchaseDataList.get(i);
							String sku = (String) ownedSkus.get(i);
							final JSONObject jo = new JSONObject(purchaseData);
							final String productId = jo.getString("productId");
							final String developerPayload = jo.getString("packageName");
							if (productId.equals("beatremoveadssubscription") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								removeAdsOwned = true;
							}
							// The one-year subscription shares removeAdsOwned with
							// "beatremoveadssubscription", so owning either one marks the one-year
							// button as owned.
							if (productId.equals("beatoneyear") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								removeAdsOwned = true;
							}
							if (productId.equals("beattwoyear") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								twoYearOwned = true;
							}
							if (productId.equals("beatthreeyear") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								threeYearOwned = true;
							}
							if (productId.equals("beatfouryear") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								fourYearOwned = true;
							}
							if (productId.equals("beatfiveyear") && developerPayload.equals("de.example.beat"))
							{
								hasAnyPurchase = true;
								fiveYearOwned = true;
							}
						}
						if (continuationToken != null) queryNext = true;
						else queryNext = false;
					}
					else queryNext = false;
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	};
	// 1: SKU details loaded, 2: query failed, 3: show the purchase dialog
	Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any failure while building buttons, such as a missing DETAILS_LIST or bad JSON, is
			// swallowed. The dialog then keeps its waiting text, along with any buttons already
			// added.
			if (msg.what == 1)
				try
				{
					ArrayList<String> subs = subsDetails.getStringArrayList("DETAILS_LIST");
					pendingSku = null;
					ArrayList<String> inapps = inappDetails.getStringArrayList("DETAILS_LIST");
					pendingSku = null;
					// In-app items come first. Each becomes a button labelled with its price, and
					// an owned product gets the thanks text appended.
					for (String obj : inapps)
					{
						final JSONObject jo = new JSONObject(obj);
						final String productId = jo.getString("productId");
						String description = jo.getString("price");
						boolean owned = false;
						Button b = new Button(activity);
						if (productId.equals("beatone") && oneOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beattwo") && twoOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatthree") && threeOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatfour") && fourOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatfive") && fiveOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						b.setText(description);
						b.setTypeface(typeface);
						// The buy listener uses the productId captured in this iteration, not
						// pendingSku. Owned products get a listener that only shows a toast.
						if (!owned) b.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", "myThingy");
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
											Integer.valueOf(0));
								}
								catch (RemoteException e)
								{
								}
								catch (IntentSender.SendIntentException e)
								{
								}
								catch (Throwable e)
								{
								}
							}
						});
						else b.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									Toast.makeText(activity, getString2(R.string.thanks), Toast.LENGTH_SHORT).show();
								}
								catch (Throwable e)
								{
								}
							}
						});
						purchaseButtons.addView(b);
					}
					// Subscriptions follow the in-app buttons and get " / year" after the label.
					// An owned one with price "1,99" reads "1,99 <thanks text> / year".
					for (String obj : subs)
					{
						final JSONObject jo = new JSONObject(obj);
						final String productId = jo.getString("productId");
						String description = jo.getString("price");
						boolean owned = false;
						Button b = new Button(activity);
						if (productId.equals("beatoneyear") && removeAdsOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beattwoyear") && twoYearOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatthreeyear") && threeYearOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatfouryear") && fourYearOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						if (productId.equals("beatfiveyear") && fiveYearOwned)
						{
							description += " " + getString2(R.string.thanks);
							owned = true;
						}
						b.setText(description + " / year");
						b.setTypeface(typeface);
						if (!owned) b.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									// Same purchase flow as the in-app buttons, but with the
									// "subs" item type.
									Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "subs", "myThingy");
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
											Integer.valueOf(0));
								}
								catch (RemoteException e)
								{
								}
								catch (IntentSender.SendIntentException e)
								{
								}
								catch (Throwable e)
								{
								}
							}
						});
						else b.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									Toast.makeText(activity, getString2(R.string.thanks), Toast.LENGTH_SHORT).show();
								}
								catch (Throwable e)
								{
								}
							}
						});
						purchaseButtons.addView(b);
					}
					// Reached only if both lists were built without an exception; only then does
					// the text change and the progress bar disappear.
					purchaseText.setText(getString2(R.string.theFollowingPurchases));
					purchaseText.setTypeface(typeface);
					progressBar.setVisibility(View.GONE);
				}
				catch (Throwable e)
				{
				}
			if (msg.what == 2) 
			{
			
				// Acts on the dialog field, that is, the most recently created CustomDialog.
				dialog.dismiss();
				Toast.makeText(activity, getString2(R.string.somethingWentWrong), Toast.LENGTH_LONG).show();
			}
			// Message 3 lets code on other threads open the dialog by posting to this handler.
			if (msg.what == 3) showPurchaseDialog();
		}
	};
	// Loads SKU details for subscriptions and in-app items
	final Runnable skuDetailsQuery = new Runnable()
	{
		@Override
		public void run()
		{
			// The same ten ids are sent for both item types.
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("beatoneyear");
			skuList.add("beattwoyear");
			skuList.add("beatthreeyear");
			skuList.add("beatfouryear");
			skuList.add("beatfiveyear");
			skuList.add("beatone");
			skuList.add("beattwo");
			skuList.add("beatthree");
			skuList.add("beatfour");
			skuList.add("beatfive");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			try
			{
				subsDetails = billingService.getSkuDetails(3, activity.getPackageName(), "subs", querySkus);
				inappDetails = billingService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
				int x = subsDetails.getInt("RESPONSE_CODE");
				int y = inappDetails.getInt("RESPONSE_CODE");
				// Message 1 is sent when at least one of the two queries returned code 0; message
				// 2 only when both failed. A RemoteException sends nothing and leaves the dialog
				// waiting.
				if (x != 0)
				{
					if (y != 0) resultHandler.sendEmptyMessage(2);
					else resultHandler.sendEmptyMessage(1);
				}
				else resultHandler.sendEmptyMessage(1);
			}
			catch (RemoteException e)
			{
			}
		}
	};
}
