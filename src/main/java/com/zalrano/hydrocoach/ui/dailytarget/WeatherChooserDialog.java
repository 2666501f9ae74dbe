/*
 * Lets the user choose how weather affects the daily target for one day. In manual mode the user
 * picks from a list of four temperature levels; in automatic mode weather is fetched for a chosen
 * place. newInstance packs the day, temperature, base amount and static flag. onCreate loads the
 * day's stored weather data via TargetAmountCalculator, and onCreateDialog builds the views,
 * preselects a list row and, for pro users, shows the saved place with live or stored weather.
 * Picking a place starts the autocomplete screen under request code 44; its result in
 * onActivityResult triggers a weather request whose replies reach weatherListener or
 * errorListener.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.WeatherChooserListAdapter;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.AmountFormatter;
import com.zalrano.hydrocoach.util.AmountUtil;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.zalrano.hydrocoach.util.weather.WeatherApi;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.util.weather.request.WeatherRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.LocalDate;

public class WeatherChooserDialog extends DialogFragment {

    static final String TAG = LogUtils.makeLogTag(WeatherChooserDialog.class);

    /**
     * Made once per dialog and passed to every WeatherRequest, so each response and error comes
     * back to this instance.
     */
    private Response.Listener<WeatherResponse> weatherListener = new WeatherResponseListener(this);

    private Response.ErrorListener errorListener = new WeatherErrorListener(this);


    ListView listView;

    int baseAmount;

    TextView weatherAmountText;
    TextView temperatureText;
    RelativeLayout autoWeatherLayout;

    private SwitchCompat autoSwitch;

    private TextView poweredByText;

    private TextView noLocationText;

    private EditText placeInput;

    Integer pendingTemperature;
    private int temperature;

    boolean autoWeather;
    private boolean isStatic;

    /**
     * Same default as the day argument in onCreate, used when no day is supplied.
     */
    long day = -5364666000000L;

    int weatherAmount = 0;
    String placeName;
    LatLng placeLocation;

    Drawable weatherIcon;
    String weatherDescription;

    private WeatherChooserListAdapter adapter;

    /**
     * Starts the full-screen autocomplete from the host activity with request code 44. Because the
     * activity starts it, the result reaches this dialog's onActivityResult only if the activity
     * passes it on.
     */
    void openPlaceAutocomplete() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(this.getActivity());

            this.getActivity().startActivityForResult(intent, 44);
        }
        catch (GooglePlayServicesRepairableException e) {
            // A repairable Play services problem shows the library's own error dialog; an
            // unavailable one is logged and shown as a toast.
            GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), e.getConnectionStatusCode(), 0).show();
        }
        catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);

            LogUtils.LOGE(TAG, message);

            Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static WeatherChooserDialog newInstance(long day, int temperature, int baseAmount, boolean isStatic) {
        WeatherChooserDialog d = new WeatherChooserDialog();

        Bundle bundle = new Bundle();
        bundle.putLong("weather_chooser_day", day);
        bundle.putInt("weather_chooser_temperature", temperature);
        bundle.putInt("weather_chooser_base_amount", baseAmount);
        bundle.putBoolean("weather_chooser_is_static", isStatic);

        d.setArguments(bundle);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults when an argument is missing: the sentinel day, 20 degrees, the default base
        // amount for the current unit system, and not static.
        this.day = getArguments().getLong("weather_chooser_day", -5364666000000L);
        this.temperature = getArguments().getInt("weather_chooser_temperature", 20);
        this.baseAmount = getArguments().getInt("weather_chooser_base_amount", AmountUtil.getDefaultBaseAmount(AppSettings.getInstance(this.getActivity()).getUnitSystem()));
        this.isStatic = getArguments().getBoolean("weather_chooser_is_static", false);

        // The stored data for the day supplies the weather amount, auto flag, place name and
        // location, icon and description. The icon name is mapped by OpenWeatherUtils to a 24dp
        // drawable.
        WeatherData data = TargetAmountCalculator.getWeatherData(this.getActivity(), day);

        weatherAmount = data.amount;
        autoWeather = data.isAuto;
        placeName = data.placeName;
        placeLocation = data.location;

        weatherIcon = OpenWeatherUtils.getWeatherDrawable24dp(this.getActivity(), OpenWeatherUtils.mapIconName(data.icon), null);
        weatherDescription = data.description;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_weather_chooser, null);
        // A separate title bar view holds the auto-weather switch and is set as the dialog's
        // custom title.
        View titlebar = this.getActivity().getLayoutInflater().inflate(R.layout.titlebar_weather_dialog, null);

        this.autoSwitch = (SwitchCompat)titlebar.findViewById(R.id.switchAutoWeather);

        this.listView = (ListView)v.findViewById(R.id.list_view);

        this.autoWeatherLayout = (RelativeLayout)v.findViewById(R.id.layoutAutoWeather);

        this.temperatureText = (TextView)v.findViewById(R.id.txtTemperature);
        this.weatherAmountText = (TextView)v.findViewById(R.id.txtWeatherAmount);

        this.poweredByText = (TextView)v.findViewById(R.id.txtPoweredBy);
        this.placeInput = (EditText)v.findViewById(R.id.txtPlaceAutoComplete);
        this.noLocationText = (TextView)v.findViewById(R.id.txtNoLocation);

        this.adapter =  new WeatherChooserListAdapter(this.getActivity(), R.layout.weather_chooser_list_item, this.baseAmount);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new WeatherItemClickListener(this));

        this.autoSwitch.setChecked(autoWeather);
        this.autoSwitch.setOnCheckedChangeListener(new AutoWeatherCheckedChangeListener(this));

        this.placeInput.setOnClickListener(new PlaceClickListener(this));

        // In static mode no row is checked. Otherwise the temperature picks the row: 40 gives 0,
        // 30 gives 1, 20 gives 2, 0 gives 3, and any other value falls back to row 2, the reverse
        // of indexToTemperature.
        if(!this.isStatic) {
            int listViewChecked;

            switch(temperature) {
                case 0:
                    listViewChecked = 3;
                    break;

                case 20:
                    listViewChecked = 2;
                    break;

                case 30:
                    listViewChecked = 1;
                    break;

                case 40:
                    listViewChecked = 0;
                    break;

                default:
                    listViewChecked = 2;
                    break;
            }

            this.listView.setItemChecked(listViewChecked, true);
        }

        // Only pro users get the place and weather display; for others the lock view stays visible
        // and nothing is loaded.
        if(AppSettings.getInstance(this.getActivity()).isPro()) {
            v.findViewById(R.id.getProLock).setVisibility(View.GONE);

            // Both the name and the location are needed to show the saved place.
            if(this.placeName != null && this.placeLocation != null) {
                this.placeInput.setText(this.placeName);
                this.noLocationText.setVisibility(View.GONE);

                // A live request, made for the current moment, is sent only when the account range
                // for this day contains the current time and the device is online. Otherwise the
                // passed temperature, the stored icon and an amount from calculateWeatherAmount
                // are shown instead.
                if(UserAccounts.forDay(this.getActivity(), new LocalDate(this.day)).containsTime(System.currentTimeMillis()) && NetworkUtil.isOnline(this.getActivity())) {
                    WeatherRequest request = WeatherApi.createRequest(this.getActivity(), this.placeLocation, System.currentTimeMillis(), this.weatherListener, this.errorListener);
                    BlogRequestManager.getInstance(this.getActivity()).enqueue(request);
                }
                else {
                    this.temperatureText.setText(AmountFormatter.formatTemperature(this.temperature, AppSettings.getInstance(this.getActivity()).getUnitSystem()));
                    this.temperatureText.setCompoundDrawablesWithIntrinsicBounds(this.weatherIcon, null, null, null);

                    this.weatherAmountText.setText(AmountFormatter.formatAmount(this.getActivity(), TargetAmountCalculator.calculateWeatherAmount(this.baseAmount, this.temperature, AppSettings.getInstance(this.getActivity()).getUnitSystem()), true));
                }
            }
        }

        // Applies to pro and non-pro users alike: auto mode shows the auto layout and hides the
        // list, and manual mode does the opposite.
        if(this.autoWeather) {
            this.autoWeatherLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
        else {
            this.autoWeatherLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }

        this.poweredByText.setOnClickListener(new PoweredByClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
                .setCustomTitle(titlebar)
                .setTitle(R.string.daily_target_setup_weather_title)
                .setView(v)
                .setCancelable(true)
                .setOnDismissListener(new WeatherDismissListener(this));

        // Pro users get OK and Cancel. Non-pro users get no OK button: auto mode offers only
        // Details, and manual mode only a Cancel with its own listener.
        if(AppSettings.getInstance(this.getActivity()).isPro()) {
            builder.setPositiveButton(R.string.dialog_button_ok, new WeatherOkClickListener(this));

            builder.setNegativeButton(R.string.dialog_button_cancel, new WeatherCancelClickListener(this));
        }
        else {
            if (this.autoWeather) {
                builder.setNegativeButton(R.string.dialog_button_details, new WeatherDetailsClickListener(this));
            }
            else {
                builder.setNegativeButton(R.string.dialog_button_cancel, new NonProCancelClickListener(this));
            }
        }

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 44 is the code used in openPlaceAutocomplete. The online check comes first, so when
        // offline even a successful pick is dropped and the place is left unchanged.
        if(requestCode == 44) {
            if(!NetworkUtil.isOnline(this.getActivity())) {
                Toast.makeText(this.getActivity(), "not online", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == Activity.RESULT_OK) {
                // Stores and shows the picked place, hides the no-location text, then requests
                // weather for this.day, whereas onCreateDialog asks for the current moment.
                Place place = PlaceAutocomplete.getPlace(this.getActivity(), data);

                this.placeName = place.getName().toString();
                this.placeLocation = place.getLatLng();

                this.placeInput.setText(this.placeName);

                LogUtils.LOGD(TAG, "Place: " + this.placeName);
                LogUtils.LOGD(TAG, this.placeLocation.toString());

                this.noLocationText.setVisibility(View.GONE);

                WeatherRequest request = WeatherApi.createRequest(this.getActivity(), this.placeLocation, this.day, weatherListener, errorListener);
                BlogRequestManager.getInstance(this.getActivity()).enqueue(request);
            }
            else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this.getActivity(), data);

                Log.e(TAG, "Error: Status = " + status.toString());
            }
        }
    }

    /**
     * Turns a list row into a temperature: 0 gives 40, 1 gives 30, 2 gives 20, 3 gives 0, and any
     * other index returns 20.
     */
    public static int indexToTemperature(int index) {
        int temperature = 20;

        switch(index) {
            case 0:
                temperature = 40;
                break;

            case 1:
                temperature = 30;
                break;

            case 2:
                temperature = 20;
                break;

            case 3:
                temperature = 0;
                break;
        }

        return temperature;
    }
}
