package com.wx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.TextView;

import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.personal_center.PersonalCenterIndex;
import com.wx.user.HomeActivity;
import com.wx.user.UserParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class UtilsTest extends RepairTestBase {

	@Test
	public void needUpdateComparesVersionsNumberByNumber() {
		assertEquals("1.0", Utils.version());
		assertTrue(Utils.needUpdate("1.1"));
		assertTrue(Utils.needUpdate("1.0.1"));
		assertTrue(Utils.needUpdate("10"));
		assertFalse(Utils.needUpdate("1.0"));
		assertFalse(Utils.needUpdate("1.0.0"));
		assertFalse(Utils.needUpdate("0.9"));
	}

	@Test
	public void frameShowsTheTitleAndItsBackActsAsTheBackKey() {
		PersonalCenterIndex index = Robolectric.buildActivity(PersonalCenterIndex.class).setup().get();
		assertEquals("个人中心", ((TextView) index.findViewById(R.id.frame_title)).getText().toString());
		click(index, R.id.frame_back);
		assertTrue(index.isFinishing());
		assertEquals(HomeActivity.class.getName(), opened(index));
	}

	/** A geocoder that knows one street address for every place. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "上海市黄浦区人民大道100号");
			return Collections.singletonList(address);
		}
	}

	private final List<String> calls = new ArrayList<String>();
	private final Utils.LockCallback callback = new Utils.LockCallback() {
		public void onSuccess() {
			calls.add("success " + UserParser.LATITUDE + " " + UserParser.LONTITUDE + " " + UserParser.ADDRESS);
		}

		public void onFail() {
			calls.add("fail");
		}
	};

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void locationFixAndItsAddressGoToTheSession() {
		placeDevice(31.2, 121.5);
		Utils.initGPS(app());
		Utils.startGPS(callback);
		assertTrue(waitFor(() -> calls.size() == 1));
		assertEquals("success 31.2 121.5 上海市黄浦区人民大道100号", calls.get(0));
	}

	@Test
	public void withoutAddressThePlaceIsItsCoordinatesAndWithoutProviderItFails() {
		placeDevice(31.2, 121.5);
		Utils.initGPS(app());
		Utils.startGPS(callback);
		assertTrue(waitFor(() -> calls.size() == 1));
		assertEquals("success 31.2 121.5 31.20000, 121.50000", calls.get(0));

		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Utils.startGPS(callback);
		assertEquals("fail", calls.get(1));
	}
}
