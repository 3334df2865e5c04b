// Stand-in for the UMeng social SDK: the kind of a social service.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
