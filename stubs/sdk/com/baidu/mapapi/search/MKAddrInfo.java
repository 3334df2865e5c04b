// Stand-in for the Baidu map SDK: the answer of an address search.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public AddressComponents addressComponents = new AddressComponents();

	public static class AddressComponents {
		public String city;
	}
}
