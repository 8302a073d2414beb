package app.camera.device.api1;

import app.camera.device.api2.BrandCameraApi;

/**
 * MStar command table of the pasens brand; the brand uses the common MStar brand table
 * ({@link BrandCameraApi}).
 */
public class PasensApi extends BrandCameraApi {
}
