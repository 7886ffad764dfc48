/*
 * Shows a latitude and longitude as text, either handed in by the caller or taken from the device,
 * and in the second case returns it to the caller. onCreate reads the display flag before the init
 * calls because initComponentValue branches on it. In pick mode, the newest last-known fix among
 * the enabled providers is shown at once. If there is none, every enabled provider is asked for
 * updates, and the first fix delivered is shown. The send button only appears once showLocation
 * has stored a fix in mLocation, which onRightBtnClick reads.
 */
package cn.calnotra.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.garvavan.activity.R;

import java.util.Locale;

/**
 * A position as text (no map). Pick mode (from the chat): the position comes from LocationManager,
 * "send" returns int extras latitude and longitude in millionths of a degree and String addressname.
 * View mode (extra display=true): shows the latitude, longitude and addressname it was given.
 */
public class LocationOverlayActivity extends SimbaHeaderActivity
{
	protected TextView mLocationText;
	private LocationManager mLocationManager;
	private boolean mDisplay;
	private Location mLocation;

	private final LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// Removing this listener ends its registration on every provider, so only the first
			// fix that arrives is shown.
			mLocationManager.removeUpdates(this);
			showLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		mDisplay = getIntent().getBooleanExtra("display", false);
		initComponent();
		initEvent();
		initComponentValue();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		mLocationText = (TextView) findViewById(R.id.mapView);
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		if (mDisplay)
		{
			mTitleText.setText(R.string.location);
			mRightBtn.setVisibility(View.GONE);
			Intent intent = getIntent();
			int latitude = intent.getIntExtra("latitude", 0);
			int longitude = intent.getIntExtra("longitude", 0);
			// The stored values are millionths of a degree, so 30500000 becomes 30.5 and shows as
			// 30.500000.
			mLocationText.setText(intent.getStringExtra("addressname") + "\n"
					+ formatPosition(latitude / 1e6, longitude / 1e6));
			return;
		}
		mTitleText.setText(R.string.my_location);
		mRightBtn.setText(R.string.send);
		mRightBtn.setVisibility(View.GONE);
		mLocationText.setText(R.string.loading);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : mLocationManager.getProviders(true))
		{
			Location location = mLocationManager.getLastKnownLocation(provider);
			// Keeps the fix with the largest timestamp and skips providers that have no fix.
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		if (last != null)
		{
			showLocation(last);
		}
		else
		{
			for (String provider : mLocationManager.getProviders(true))
			{
				// A minimum time and distance of zero ask for updates as often as the provider
				// gives them.
				mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
			}
		}
	}

	private void showLocation(Location location)
	{
		mLocation = location;
		mLocationText.setText(formatPosition(location.getLatitude(), location.getLongitude()));
		mRightBtn.setVisibility(View.VISIBLE);
	}

	private String formatPosition(double latitude, double longitude)
	{
		// Locale.US keeps the decimal point a dot whatever the device language, and six places
		// match the 1e6 scale of the int extras.
		return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
	}

	/**
	 * Sends the position back to the chat.
	 */
	@Override
	protected void onRightBtnClick()
	{
		Intent data = new Intent();
		// Multiplies by 1e6 and truncates toward zero, so 30.5 becomes 30500000 and 114.25 becomes
		// 114250000; a longitude of 180 gives 180000000, which fits in an int.
		data.putExtra("latitude", (int) (mLocation.getLatitude() * 1e6));
		data.putExtra("longitude", (int) (mLocation.getLongitude() * 1e6));
		// The address name carries only the formatted coordinates, for example "30.500000,
		// 114.250000".
		data.putExtra("addressname", formatPosition(mLocation.getLatitude(), mLocation.getLongitude()));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mLocationManager != null)
		{
			// mLocationManager is only set in pick mode, hence the check; this stops updates that
			// are still pending if no fix ever arrived.
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
}
