/*
 * Shows a dialog for choosing the weather that raises a daily target amount, either from a fixed
 * list of temperature ranges or from an automatic location-based mode. newInstance packs the
 * inputs into an argument Bundle, and onCreate unpacks them into the public fields. onCreateDialog
 * then inflates the views, wires listeners that receive this fragment, and calls updateViews to
 * make the views match those fields. updateViews must run only after onCreateDialog has looked up
 * the views, and it alone decides which layout is visible. buildWeatherEntry turns a result Intent
 * back into a WeatherData record.
 */
package app.dialogs;

import app.dispatch.EnvironmentAdapter;
import app.gartatra.OptionCheckedListener;
import app.paywall.MainHost;
import app.model.TemperatureRange;
import app.reminder.AnalyticsLogger;
import units.AmountFormatter;
import units.UnitConverter;
import units.UnitType;
import app.target.DailyTargetCalculator;
import app.contracts.PlacePickerContract;
import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import androidx.activity.result.ActivityResultLauncher;
import util.ValueUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DailySummary;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;

public class WeatherChooserFragment extends DialogFragment
{
    static
    {
        ValueUtils.makeLogTag(WeatherChooserFragment.class.getSimpleName());
    }
    
    // Constants
    public static final int INITIAL_FLAGS = 0;
    
    // Variables
    public long baseAmount = 0;
    /**
     * Set in onCreate from the unit argument; it drives the default base amount, the adapter, and
     * the weather amount and temperature text.
     */
    public UnitType unitSystem = UnitType.METRIC;
    public boolean hasProFeatures = false;
    /**
     * Defaults to 20 when there is no temperature argument; updateViews maps it to a list row or
     * shows it formatted.
     */
    public int temperature = 20;
    public int humidity = 0;
    /**
     * iconName, placeName and coords stay null until supplied; updateViews treats a known place
     * with a null icon as still loading, and a missing name or coords as an error.
     */
    public String iconName = null;
    public String placeName = null;
    public LatLng coords = null;
    /**
     * Chooses between the list chooser (false) and the location layout (true) in updateViews, and
     * decides the negative button in onCreateDialog.
     */
    public boolean isAuto = false;
    public ListView listView;
    public EditText placeField;
    public RelativeLayout contentLayout;
    public TextView tempLabel;
    public TextView amountLabel;
    public TextView errorText;
    public ProgressBar loadingIndicator;
    public View loadingView;
    public SwitchCompat autoSwitch;

    // Library objects
    public final WeatherPlaceCallback resultHandler = new WeatherPlaceCallback(this);
    /**
     * Registered when the fragment is constructed, so the launcher exists before creation as
     * registerForActivityResult requires; picker results go to a WeatherPlaceCallback bound to
     * this fragment.
     */
    public final ActivityResultLauncher placePickerLauncher = registerForActivityResult(
                new PlacePickerContract(4), new WeatherPlaceCallback(this));

    // -------------------------------------------------
    // Lifecycle - Factory and onCreate
    // -------------------------------------------------

    public static WeatherChooserFragment newInstance(
                long day,
                UnitType unitSystem,
                long baseAmount,
                boolean isStaticContent,
                boolean hasProFeatures,
                Integer temperatureC,
                Integer humidity,
                String iconName,
                String placeName,
                Double latitude,
                Double longitude,
                Boolean isAuto)
    {
        // Only non-null optional values are stored, so onCreate uses its fallbacks for the rest:
        // humidity 0, null names and -1.0 coordinates.
        Bundle args = new Bundle();
        args.putLong("weather_chooser_day", day);
        args.putInt("weather_chooser_unit", unitSystem.value);
        args.putLong("weather_chooser_base_amount", baseAmount);
        args.putBoolean("weather_chooser_is_static", isStaticContent);
        args.putBoolean("weather_has_pro_features", hasProFeatures);
        args.putInt("weather_chooser_temperature", temperatureC);
        if (humidity != null)
        {
            args.putInt("weather_humidity", humidity);
        }
        if (iconName != null)
        {
            args.putString("weather_icon_name", iconName);
        }
        if (placeName != null)
        {
            args.putString("weather_place_name", placeName);
        }
        if (latitude != null)
        {
            args.putDouble("weather_latitude", latitude);
        }
        if (longitude != null)
        {
            args.putDouble("weather_longitude", longitude);
        }
        args.putBoolean("weather_is_auto", isAuto);
        WeatherChooserFragment fragment = new WeatherChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        // Without arguments the fields keep their declared defaults, for example temperature 20
        // and isAuto false.
        if (args == null)
        {
            return;
        }

        // The day argument is read but not kept
        args.getLong("weather_chooser_day", -5364666000000L);
        // unitSystem is assigned inside the fallback expression, so it is set from the unit
        // argument (fallback code 1) even when a base amount was passed; the fallback base amount
        // is the default daily target for that unit.
        this.baseAmount = args.getLong("weather_chooser_base_amount", DailySummary.getDefaultDailyTarget(
                    this.unitSystem = UnitType.fromValue(args.getInt("weather_chooser_unit", 1))));
        this.hasProFeatures = args.getBoolean("weather_has_pro_features", false);
        this.temperature = args.getInt("weather_chooser_temperature", 20);
        this.humidity = args.getInt("weather_humidity", 0);
        this.iconName = args.getString("weather_icon_name", null);
        this.placeName = args.getString("weather_place_name", null);
        // -1.0 marks a missing coordinate; coords is built only when both latitude and longitude
        // were supplied, otherwise it is reset to null.
        final double lat = args.getDouble("weather_latitude", -1.0);
        final double lon = args.getDouble("weather_longitude", -1.0);
        if ((lon != -1.0) && (lat != -1.0))
        {
            this.coords = new LatLng(lat, lon);
        }
        else
        {
            this.coords = null;
        }
        this.isAuto = args.getBoolean("weather_is_auto", false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Layout
        View contentView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_weather_chooser,
                                                                        null);

        // Title view with the auto switch
        View blankView = this.getActivity().getLayoutInflater().inflate(R.layout.custom_target_setup_weather_autoswitch,
                                                                         null);
        // The auto switch lives in the custom title view, not the content view, so it is looked up
        // there.
        this.autoSwitch = blankView.findViewById(R.id.custom_target_benefit_container);

        // IDs
        this.listView = contentView.findViewById(R.id.beverage_list_view);
        this.contentLayout = contentView.findViewById(R.id.content_container);
        this.tempLabel = contentView.findViewById(R.id.location_weather_label);
        this.amountLabel = contentView.findViewById(R.id.location_add_amount_label);
        this.placeField = contentView.findViewById(R.id.location_lookup_field);
        this.errorText = contentView.findViewById(R.id.location_error_text);
        this.loadingIndicator = contentView.findViewById(R.id.location_progress_indicator);
        this.loadingView = contentView.findViewById(R.id.loading_view);

        // Adapters, listeners etc
        EnvironmentAdapter adapter = new EnvironmentAdapter(this.getActivity(), this.baseAmount, this.unitSystem);
        // The adapter gets baseAmount and unitSystem, which onCreate must already have set.
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ChoiceItemClickListener(this, 1));
        // The checked state is set before the listener is attached, so restoring isAuto does not
        // trigger the change handler.
        this.autoSwitch.setChecked(this.isAuto);
        this.autoSwitch.setOnCheckedChangeListener(new OptionCheckedListener(this, 7));
        this.placeField.setOnClickListener(new WeatherSetupClickListener(this, 2));

        // Update UI
        this.updateViews();

        // Build dialog
        AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
        AlertParams params = builder.params;
        params.customTitle = blankView;
        builder.setTitle(R.string.daily_target_daily_target_setup_amount_title);
        builder.setView(contentView);
        params.cancelable = true;
        // Dismissal is routed to a DismissActionListener bound to this fragment.
        params.onDismissListener = new DismissActionListener(this, 1);

        // With pro features the dialog offers confirm and cancel buttons (action codes 0 and 1).
        // Without them it offers only a negative button: the auto button (code 2) in auto mode, or
        // cancel (code 3) otherwise.
        if (this.hasProFeatures)
        {
            builder.setPositiveButton(R.string.daily_target_setup_target_button, new WeatherSetupDialogListener(this, 0));
            builder.setNegativeButton(R.string.elapsed_time_cancel_label, new WeatherSetupDialogListener(this, 1));
        }
        else
        {
            if (this.isAuto)
            {
                builder.setNegativeButton(R.string.weather_chooser_auto_button, new WeatherSetupDialogListener(this, 2));
            }
            else
            {
                builder.setNegativeButton(R.string.elapsed_time_cancel_label, new WeatherSetupDialogListener(this, 3));
            }
        }

        // Return dialog
        return builder.create();
    }

    // -------------------------------------------------
    // Utility functions
    // -------------------------------------------------

    public static WeatherData buildWeatherEntry(DateTime day,
                                         Intent intent)
    {
        // Returns null when there is no Intent or when the temperature extra is absent, with -1 as
        // the missing marker. Other extras fall back to humidity 0, isAuto false, and null strings
        // and coordinates. Latitude and longitude are passed only when a coords parcel exists, and
        // are both null otherwise.
        int temperature;
        int humidity;
        boolean isAuto;
        String placeName;
        LatLng coords;
        String iconName;
        if (intent == null)
        {
            return null;
        }
        temperature = intent.getIntExtra("extra_key_daily_target_setup_weather_temp",
                                         -1);
        if (temperature == -1)
        {
            return null;
        }
        humidity = intent.getIntExtra("extra_key_daily_target_setup_weather_humidity", 0);
        isAuto = intent.getBooleanExtra("extra_key_daily_target_setup_weather_is_auto", false);
        placeName = intent.getStringExtra("extra_key_daily_target_setup_weather_place_name");
        coords = intent.getParcelableExtra("extra_key_daily_target_setup_weather_coords");
        iconName = intent.getStringExtra("extra_key_daily_target_setup_weather_icon_name");
        return new WeatherData(day,
                               temperature,
                               humidity,
                               iconName,
                               placeName,
                               (coords == null ? null : coords.latitude),
                               (coords == null ? null : coords.longitude),
                               isAuto,
                               true);
    }

    public final void updateViews()
    {
        // Every branch leaves exactly one of listView and contentLayout visible.
        if (!this.isAuto)
        {
            // Use list chooser
            int ordinal = TemperatureRange.fromTemperature(this.temperature).ordinal();
            int position;
            switch (ordinal)
            {
                case 0:
                {
                    position = 0;
                    break;
                }
                case 1:
                {
                    position = 1;
                    break;
                }
                case 3:
                {
                    position = 3;
                    break;
                }
                default:
                {
                    position = 2;
                    break;
                }
            }
            this.listView.setItemChecked(position, true);

            // Hide extra layout
            this.contentLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Without pro features, auto mode shows only the loading view. The return skips the
            // place and icon logic and the loadingView reset at the end.
            if (!this.hasProFeatures)
            {
                // Auto mode without pro features: hide the location views
                this.placeField.setVisibility(View.GONE);
                this.tempLabel.setVisibility(View.GONE);
                this.amountLabel.setVisibility(View.GONE);
                this.errorText.setVisibility(View.GONE);
                this.loadingIndicator.setVisibility(View.GONE);

                // Show loading layout
                this.loadingView.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                return;
            }
            // A place needs both a name and coordinates. Because hasPlace is tested first, a
            // missing place shows the error even if an icon exists, and the last branch runs only
            // for a known place still waiting for its icon.
            final boolean hasPlace =
                    ((this.placeName != null) && (this.coords != null));
            final boolean hasIcon =
                    (this.iconName != null);
            if (hasPlace &&
                    hasIcon)
            {
                // Display location
                this.placeField.setText(this.placeName);
                this.tempLabel.setText(UnitConverter.formatTemperature(this.temperature, this.unitSystem));
                this.tempLabel.setCompoundDrawablesWithIntrinsicBounds(OpenWeatherUtils.getWeatherDrawable64dp(
                                this.getContext(), this.iconName), null, null, null);
                // The formatter takes its unit from the shared AnalyticsLogger instance, while the
                // amount itself is computed with this fragment's unitSystem.
                final AmountFormatter formatter = new AmountFormatter(AnalyticsLogger.getInstance().getUnitType());
                // The extra amount is derived from temperature, baseAmount and unitSystem and is
                // shown with a leading plus sign.
                final long amountDiff =
                        DailyTargetCalculator.calculateWeatherAmount(this.temperature, this.baseAmount, this.unitSystem);
                this.amountLabel.setText("+ " + formatter.format(amountDiff));

                // Show layout
                this.placeField.setVisibility(View.VISIBLE);
                this.tempLabel.setVisibility(View.VISIBLE);
                this.amountLabel.setVisibility(View.VISIBLE);
                this.errorText.setVisibility(View.GONE);
                this.loadingIndicator.setVisibility(View.GONE);
            }
            else if (!hasPlace)
            {
                // No location selected
                this.placeField.setText("");
                this.errorText.setText(R.string.weather_chooser_no_location_error_label);

                // Show layout
                this.placeField.setVisibility(View.VISIBLE);
                this.tempLabel.setVisibility(View.GONE);
                this.amountLabel.setVisibility(View.GONE);
                this.errorText.setVisibility(View.VISIBLE);
                this.loadingIndicator.setVisibility(View.GONE);
            }
            else if (!hasIcon)
            {
                // Loading
                this.placeField.setText(this.placeName);
                // Placeholder text and no icon stand in for the temperature and amount until an
                // icon name arrives.
                this.tempLabel.setText("-- °");
                this.tempLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.amountLabel.setText("+ ---");

                // Show layout
                this.placeField.setVisibility(View.VISIBLE);
                this.tempLabel.setVisibility(View.VISIBLE);
                this.amountLabel.setVisibility(View.VISIBLE);
                this.errorText.setVisibility(View.GONE);
                this.loadingIndicator.setVisibility(View.GONE);
            }

            // Show extra layout
            this.loadingView.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for request code 1042 that carries data refreshes the host activity's
        // section. Anything else, including a cancelled 1042, goes to the superclass.
        if ((resultCode == Activity.RESULT_OK) &&
                (requestCode == 1042) &&
                (data != null))
        {
            FragmentActivity activity = this.getActivity();
            if ((activity != null) &&
                    (activity instanceof MainHost))
            {
                ((MainActivity) activity).refreshSection(true);
            }
        }
        else
        {
            // Other activities
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
