/*
 * Builds the start body key by key: Token holds the host app's token, and the four device fields
 * are sent as given, with nothing here reading them from the device.
 */
package com.telnono.lib.mpl.data.model;

/**
 * The start request: the host app's token and what the gateway is told of this device.
 */
public final class RequestBuilder extends GatewayRequest {
	public void setToken(String token) {
		put("Token", token);
	}

	public void setAndroidId(String androidId) {
		put("AndroidId", androidId);
	}

	public void setOsVersion(String osVersion) {
		put("OsVersion", osVersion);
	}

	public void setDeviceModel(String deviceModel) {
		put("DeviceModel", deviceModel);
	}

	public void setIpAddress(String ipAddress) {
		put("IpAddress", ipAddress);
	}
}
