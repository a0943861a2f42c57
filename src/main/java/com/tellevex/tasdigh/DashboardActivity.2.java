package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardActivity extends AppCompatActivity
{
	JustifyTextView descriptionView;
	AlertDialog dialog;
	/**
	 * Kept non-null by starting as an empty array.
	 */
	private String[] cachedItems=new String[0];
	private String[] cachedItems2=new String[0];
	CheckBox agreeCheckBox;
	MessageDialog notifier;
	Toast toast;
	String examDates;
	CustomDialog messageDialog;
	View rootView;
	boolean azmoonLoaded=false;
	private ProgressDialog progressDialog;
	ActionHandler submitCallback=new ActionHandler(TaskType.submitComment);

	public void showFeedbackDialog(Boolean isRating)
	{
		View dialogLayout;
		Button btn1,btn2;
		TextView title;
		JustifyTextView message;
		// True shows a star prompt that leads to rateApp(). False shows a text box whose content
		// is submitted through submitCallback.
		if(isRating)
		{
			// Returning early keeps the open dialog referenced by the shared field instead of
			// replacing it.
			if(isDialogShowing())return;
			dialog=new AlertDialog.Builder(this).create();
			dialogLayout=getLayoutInflater().inflate(R.layout.custom_dialog_rate,null);
			title=dialogLayout.findViewById(R.id.custom_dialog_title);
			message=dialogLayout.findViewById(R.id.custom_dialog_message);
			btn1=dialogLayout.findViewById(R.id.custom_dialog_btn1);
			btn2=dialogLayout.findViewById(R.id.custom_dialog_btn2);
			ImageView image=dialogLayout.findViewById(R.id.custom_dialog_image);
			image.setImageResource(R.drawable.alert_img_star);
			title.setText("ارسال نظر");
			message.normalizePersianText("ما برای بهبود کارایی و افزایش کیفیت نهایت تلاشمان را خواهیم کرد.\nلطفا با امتیاز دادن و نظرات انرژی بخش خود ما را در این راه یار نمایید.");
			btn1.setText("ثبت نظر");
			btn2.setText("بعدا");
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					rateApp();
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		else
		{
			if(isDialogShowing())return;
			dialog=new AlertDialog.Builder(this).create();
			dialogLayout=getLayoutInflater().inflate(R.layout.custom_dialog_rate,null);
			title=dialogLayout.findViewById(R.id.custom_dialog_title);
			message=dialogLayout.findViewById(R.id.custom_dialog_message);
			btn1=dialogLayout.findViewById(R.id.custom_dialog_btn1);
			btn2=dialogLayout.findViewById(R.id.custom_dialog_btn2);
			final EditText editText=dialogLayout.findViewById(R.id.custom_dialog_editText);
			ImageView image=dialogLayout.findViewById(R.id.custom_dialog_image);
			image.setImageResource(R.drawable.alert_img_survey);
			title.setText("ارسال نظر");
			message.normalizePersianText("کاربر گرامی، از اینکه نتوانستیم رضایت شما را جلب کنیم متاسفیم.\nلطفا با ارسال نظرات، انتقادات و پیشنهادات خود ما را در ارتقاء و بهبود برنامه یاری نمایید.");
			btn1.setText("ارسال");
			btn2.setText("بعدا");
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Whitespace-only text counts as empty. The warning shows and the dialog stays
					// open.
					if(editText.getText().toString().trim().equals(""))
						notifier.showToast(DashboardActivity.this,"لطفا ابتدا پیغام خود را وارد نمایید.","warning");
					else
					{
						dialog.dismiss();
						// The message goes into settings before the callback starts, so it is
						// already stored when the submit task runs.
						AppSettings.setRatingMsg(DashboardActivity.this,editText.getText().toString());
						if(submitCallback!=null)
							submitCallback.execute();
					}
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setView(dialogLayout);
		dialog.show();
	}

	public void showProgress(String msg,Boolean disableClicks)
	{
		// The dialog is created once and reused. It cannot be cancelled by the user, so only code
		// can dismiss it.
		if(progressDialog!=null)
		{
			// an already visible dialog keeps its message when the flag is set
			if(disableClicks&&progressDialog.isShowing())
				return;
			progressDialog.setMessage("\t"+msg);
			// A visible dialog gets its new message in place and is not shown again.
			if(progressDialog.isShowing())
				return;
		}
		else
		{
			progressDialog=new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("\t"+msg);
		}
		progressDialog.show();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the context lets Calligraphy apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void showServerError(final ActionHandler callback)
	{
		// Any open dialog is closed first so this alert does not stack on top of it.
		dismissDialogs();
		messageDialog=new CustomDialog(this);
		messageDialog.showAlertWithTwoButtons("عدم اتصال به سرور","متاسفانه ارتباط با سرور برقرار نشد.","تلاش مجدد",new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
				// A null callback makes retry behave like cancel.
				if(callback!=null)
					callback.execute();
			}
		},"انصراف", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
			}
		},CustomDialog.AlertType.CROSS);
	}
	public void showInternetError(final ActionHandler callback)
	{
		dismissDialogs();
		messageDialog=new CustomDialog(this);
		messageDialog.showAlertWithTwoButtons("عدم اتصال به اینترنت","کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.","تلاش مجدد",new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
				if(callback!=null)
					callback.execute();
			}
		},"انصراف", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
			}
		},CustomDialog.AlertType.WIFI);
	}

	public Boolean isDialogShowing()
	{
		return (dialog!=null&&dialog.isShowing())||(messageDialog!=null&&messageDialog.isShowing());
	}

	/**
	 * At most one dialog is closed per call. If the shared dialog is showing, messageDialog is
	 * left as is.
	 */
	public void dismissDialogs()
	{
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
		else if(messageDialog!=null&&messageDialog.isShowing())
			messageDialog.dismiss();
	}

	public void logOut()
	{
		Intent intent;
		// Both GOLDEN stores go back to the splash screen with the saved password kept. Every
		// other store clears the password and opens login with the stored user name filled in.
		if(AppSettings.getCurrentStore()==AppSettings.Market.GOLDENBAZAAR||AppSettings.getCurrentStore()==AppSettings.Market.GOLDENMYKET)
			intent=new Intent(this,SplashActivity.class);
		else
		{
			AppSettings.removePassword(getApplicationContext());
			intent=new Intent(this,LoginActivity.class);
			intent.putExtra("UserName",AppSettings.loadEncodedCredentials(getApplicationContext())[0]);
			intent.putExtra("isLogOut",true);
		}
		// Clearing the task means Back cannot return to the dashboard after logging out.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void rateApp()
	{
		// In each store branch, the rate prompt is switched off only after startActivity returns.
		// A failed launch leaves it enabled.
		if(AppSettings.getCurrentStore()==AppSettings.Market.MYKET||AppSettings.getCurrentStore()==AppSettings.Market.GOLDENMYKET)
			try
			{
				String str = "myket://comment?id=" + getApplicationContext().getPackageName();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(str));
				startActivity(intent);
				AppSettings.setCanShowRateMsg(this, false);
			}
			catch (Exception localActivityNotFoundException1)
			{
				notifier.showToast(this, "مایکت بر روی دستگاه شما نصب نمی باشد!", "warning");
			}
		else if(AppSettings.getCurrentStore()==AppSettings.Market.IRANAPPS)
		{
			try
			{
				Intent calendarIntent=new Intent(Intent.ACTION_VIEW);
				calendarIntent.setPackage("ir.tgbs.android.iranapp");
				calendarIntent.setData(Uri.parse("iranapps://app/com.tellevex.tasdigh?a=comment&r=5"));
				startActivity(calendarIntent);
				AppSettings.setCanShowRateMsg(this,false);
			}
			catch (Exception localActivityNotFoundException) { notifier.showToast(this, "ایران اپس بر روی دستگاه شما نصب نمی باشد!", "warning"); }
		}
		else if(AppSettings.getCurrentStore()==AppSettings.Market.CHARKHONEH)
		{
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("charkhoneh://comment?q=com.tellevex.tasdigh"));
				startActivity(intent);
			}
			catch (ActivityNotFoundException localActivityNotFoundException)
			{
				notifier.showToast(this, "چارخونه بر روی دستگاه شما نصب نمی باشد!", "warning");
			}
		}
		else if(AppSettings.getCurrentStore()==AppSettings.Market.GOOGLEPLAY)
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh"));
			intent.setPackage("com.android.vending");
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				startActivity(intent);
				AppSettings.setCanShowRateMsg(this, false);
			}
			else
				try
				{
					startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse("market://details?id=com.tellevex.tasdigh")));
					AppSettings.setCanShowRateMsg(this, false);
				}
				catch (ActivityNotFoundException localActivityNotFoundException)
				{
					this.notifier.showToast(this, "گوگل پلی بر روی دستگاه شما نصب نمی باشد!", "warning");
				}
		}
		else if(AppSettings.getCurrentStore()==AppSettings.Market.MAIN)
		{
			Intent intent = new Intent("android.intent.action.EDIT");
			intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
			intent.setPackage("com.farsitel.bazaar");
			if (intent.resolveActivity(getPackageManager()) != null)
			{
				startActivity(intent);
				AppSettings.setCanShowRateMsg(this, false);
			}
			else
			{
				// fall back to Google Play when Bazaar is not installed
				intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh"));
				intent.setPackage("com.android.vending");
				if (intent.resolveActivity(getPackageManager()) != null)
				{
					startActivity(intent);
					AppSettings.setCanShowRateMsg(this, false);
				}
				else
					try
					{
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh")));
						AppSettings.setCanShowRateMsg(this, false);
					}
					catch (ActivityNotFoundException localActivityNotFoundException)
					{
						this.notifier.showToast(this, "گوگل پلی بر روی دستگاه شما نصب نمی باشد!", "warning");
					}
			}
		}
		else
		{
			Intent intent = new Intent("android.intent.action.EDIT");
			intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
			intent.setPackage("com.farsitel.bazaar");
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				startActivity(intent);
				AppSettings.setCanShowRateMsg(this, false);
			}
			else
				this.notifier.showToast(this, "بازار بر روی دستگاه شما نصب نمی باشد!", "warning");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result -1 (RESULT_OK) is the only result handled. Any other result
		// leaves state untouched.
		if((requestCode==1)&&(resultCode==-1))
		{
			examDates = data.getStringExtra("examdates");
			if(agreeCheckBox!=null)
				agreeCheckBox.setChecked(AppSettings.getDataBoolean(getApplicationContext(),"goNextAzmoonQuestion",false));
			if(AppSettings.getRemainingDays()>0||AppSettings.getCurrentStore()==AppSettings.Market.GOLDENBAZAAR||AppSettings.getCurrentStore()==AppSettings.Market.GOLDENMYKET)
			{
				AppSettings.setRateBlocked(true);
				cachedItems2=new String[0];
			}
			AppSettings.setExitBlocked(true);
			// The big-sale dialog appears only when ads are off, the cached counter is zero and no
			// other dialog is open.
			if(!AppSettings.canShowAds(false)&&AppSettings.getCachedCounter()==0&&!isDialogShowing()&&AppSettings.shouldShowBigSale(getApplicationContext(),true))
				showBigSaleDialog();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The exit dialog takes priority over the double-back-to-exit path.
		if(AppSettings.canShowExitRating(this))
		{
			dialog=new AlertDialog.Builder(this).create();
			View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog_exit,null);
			TextView title = dialogLayout.findViewById(R.id.custom_dialog_title);
			JustifyTextView message = dialogLayout.findViewById(R.id.custom_dialog_message);
			Button btn1 = dialogLayout.findViewById(R.id.custom_dialog_btn1);
			Button btn2 = dialogLayout.findViewById(R.id.custom_dialog_btn2);
			Button btn3 = dialogLayout.findViewById(R.id.custom_dialog_btn3);
			title.setText("خروج / ثبت امتیاز");
			message.normalizePersianText("لطفا با امتیاز دادن به برنامه و انتقال نظرات انرژی بخش خود، ما را در ارتقاء و بهبود برنامه یاری نمایید.");
			btn1.setText("خروج");
			btn2.setText("برگشت");
			btn3.setText("امتیاز دادن به برنامه");

			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					// Exit moves the task to the background instead of finishing the activity.
					moveTaskToBack(true);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			btn3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Rating leaves the exit dialog open.
					rateApp();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setView(dialogLayout);
			dialog.show();
		}
		else if(azmoonLoaded)
		{
			// Reached on the second press within two seconds, while the flag is still set.
			super.onBackPressed();
			if(toast!=null)
				toast.cancel();
			moveTaskToBack(true);
		}
		else
		{
			// a second back press within two seconds leaves the app
			azmoonLoaded=true;
			View layout = getLayoutInflater().inflate(R.layout.custom_toast,null);
			toast=new Toast(getApplicationContext());
			TextView available_days_tv = layout.findViewById(R.id.custom_toast_tv);
			available_days_tv.setText("برای خروج بازگشت را دوباره لمس کنید");
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,20);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			// After 2000 ms the flag resets, so a later press shows the hint again instead of
			// exiting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					azmoonLoaded=false;
				}
			},2000);
		}
	}
}
