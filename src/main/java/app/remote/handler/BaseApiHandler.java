/*
 * Gives every handler subclass a default buildParams that returns the API's own path unchanged as
 * the base.
 */
package app.remote.handler;

import app.camera.remote.CommandHandler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseApiHandler implements CommandHandler {

  @Override
  public String buildParams(AbsApi absApi, Device camera) {
    return absApi.path;
  }

}
