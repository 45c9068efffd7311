package com.payu.india.Model;

/** Stand-in for the core payment SDK's device-id request (no members are called). */
public class DeviceIdRequest {}
