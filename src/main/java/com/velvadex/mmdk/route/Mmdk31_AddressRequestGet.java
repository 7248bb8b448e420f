/*
 * Reverse-geocodes a Location into a Mmdk31_Address. retrieveData sends the latitude and longitude
 * to the 3.1 geocode get_location endpoint through Api.doRequestJson, using the MmdkSignature
 * given at construction. It then unwraps the address from the geocoded_address field of the
 * response data. The nested classes give Gson the response shape.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Validate;

class Mmdk31_AddressRequestGet
		extends Retriever<Location, Mmdk31_Address, Mmdk31_AddressRequestGet.Mmdk31_AddressCallback> {
	private static final String URL_GET_LOCATION = "/3.1/geocode/get_location";
	
	private MmdkSignature mSignature;

	public Mmdk31_AddressRequestGet(MmdkSignature signature, int flags) {
		super(flags);
		// Rejected here so retrieveData can pass mSignature on without a null check.
		Validate.notNull(signature, "signature");
		mSignature = signature;
	}

	@Override
	protected Mmdk31_Address retrieveData(Location key) {
		final MmdkSignature.Request request =
				new MmdkSignature.Request("https://", "api.velvadex.com", URL_GET_LOCATION);
		// The key must be non-null; a null Location fails on this call.
		request.addParam("lat", key.getLatitude());
		request.addParam("lng", key.getLongitude());
		final GetAddressResponse resp;
		resp = Api.doRequestJson(
				this,
				mSignature,
				request,
				GetAddressResponse.class);
		Mmdk31_Address addr = null;
		// Null is returned when the request yields no response, when the response has no data, or
		// when geocoded_address is absent.
		if(resp != null && resp.getData() != null ) {
			addr = resp.getData().getAddress();
		}
		
		return addr;
	}

	private static class GetAddressResponse
			extends Response<Mmdk31_Address_Wrapper> { }
	
	private static class Mmdk31_Address_Wrapper {
		@SerializedName("geocoded_address")
		private Mmdk31_Address mAddress;
		
		public Mmdk31_Address getAddress() {
			return mAddress;
		}
	}

	public interface Mmdk31_AddressCallback extends MmdkCallback<Mmdk31_Address> { }
}
