/* Stand-in for the map SDK (see README). */
package com.baidu.mapapi.search.geocode;

/**
 * Unlike the SDK's class, this has no SearchResult error field.
 */
public class ReverseGeoCodeResult {
	final AddressComponent detail;

	ReverseGeoCodeResult(AddressComponent detail) {
		this.detail = detail;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public static class AddressComponent {
		public final String city, district, street, streetNumber;

		AddressComponent(String[] place) {
			city = place[0];
			district = place[1];
			street = place[2];
			streetNumber = place[3];
		}
	}
}
