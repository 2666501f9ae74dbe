/*
 * For the gender and unit kinds, choice holds the value already stored, and a write happens only
 * when the mapped row differs from it. The write goes to the profile prefs only after the host is
 * finished. For kind 2, choice is passed on as the NoResolutionClickListener of the permission
 * flow. For the paywall kind it is an optional ProductSku returned to the caller.
 */
package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.appcompat.app.AlertDialog;
import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsHelper;
import app.util3.AppHelper;
import app.model.Gender;
import app.model.ProductSku;
import app.bratevel.NoResolutionClickListener;
import app.bratevel.PartnerConnector;
import app.paywall.PaywallActivity;
import units.UnitType;
import app.util4.CommonUtils;

/**
 * Dialog click handler whose target and choice types depend on kind. 0 is gender
 * (ProfilePrefFragment), 1 is units (RootPrefFragment), 2 is the partner permission flow
 * (PartnerConnector), and any other kind closes PaywallActivity.
 */
public final class SettingsChoiceListener implements DialogInterface.OnClickListener{
	public final int kind;
	public final Object target;
	public final Object choice;

	public SettingsChoiceListener(int kind, Object target, Object choice){
		this.kind=kind;
		this.target=target;
		this.choice=choice;
	}

	@Override
	public void onClick(DialogInterface di, int which){
		switch(kind){
			case 0:{
				Gender gender;

				ProfilePrefFragment fragment=(ProfilePrefFragment)target;

				// Row 2 is non-binary and row 1 is male, while row 0 or any other row is female.
				if(which ==2){
					gender=Gender.NON_BINARY;
				}else if(which==1){
					gender=Gender.MALE;
				}else{
					gender=Gender.FEMALE;
				}

				// Re-picking the stored gender only dismisses the dialog, and the host is finished
				// only when it is present.
				if(gender!=choice){
					if(fragment.host!=null){
						fragment.host.finishHost();
					}

					AppHelper.profilePrefsRef().child("gndr").setValue(gender.value);
				}

				di.dismiss();

				break;
			}
			case 1:{
				RootPrefFragment fragment=(RootPrefFragment)target;

				// Row 1 selects US units, and any other row selects metric.
				UnitType unitType= which == 1 ? UnitType.US : UnitType.METRIC;

				if(unitType!=choice){
					fragment.host.finishHost();

					AppHelper.profilePrefsRef().child("unit").setValue(unitType.value);

					// di must be an AlertDialog, since its context is used for analytics.
					FirebaseAnalytics.getInstance(((AlertDialog)di).getContext()).setUserProperty(AnalyticsEvents.UNIT_TYPE, CommonUtils.truncateAndLowercase(AnalyticsHelper.unitName(unitType, null)));
				}

				di.dismiss();

				break;
			}
			case 2:{
				PartnerConnector fragment=(PartnerConnector)target;

				Activity activity=fragment.getActivity();
				// The permission flow starts only while the activity is attached and not
				// finishing. This branch does not dismiss the dialog.
				if(activity!=null && !activity.isFinishing()){
					fragment.startRequestPermissionUiFlow(activity, fragment.getEnabledButNotGrantedTransactionTypes(activity), (NoResolutionClickListener)choice);
				}

				break;
			}
			default:{
				PaywallActivity integer=(PaywallActivity)target;

				di.dismiss();

				ProductSku sku=(ProductSku)this.choice;
				// Without a SKU the activity finishes without setting a result. With one, the sku
				// id goes back under "pro.purchased.sku" with RESULT_OK.
				if(sku!=null){
					Intent i=new Intent();
					i.putExtra("pro.purchased.sku", sku.skuId);
					integer.setResult(Activity.RESULT_OK, i);
				}

				integer.finish();

				break;
			}
		}
	}
}
