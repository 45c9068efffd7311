package com.baseflow.geolocator.errors;

/** Stand-in for the location plug-in's obfuscated error codes: toString gives the code sent to Dart. */
public enum c {
    /**
     * Only four codes are defined here; the plug-in's enum also has others, such as
     * permissionRequestInProgress and errorWhileAcquiringPosition.
     */
    activityMissing("ACTIVITY_MISSING", "Activity is missing. Requesting permissions needs an activity."),
    locationServicesDisabled("LOCATION_SERVICES_DISABLED", "Location services are disabled. To receive location updates the location services should be enabled."),
    permissionDefinitionsNotFound("PERMISSION_DEFINITIONS_NOT_FOUND", "No location permissions are defined in the manifest. Make sure at least ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION are defined in the manifest."),
    permissionDenied("PERMISSION_DENIED", "User denied permissions to access the device's location.");

    private final String code;
    private final String description;

    c(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String toDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code;
    }
}
