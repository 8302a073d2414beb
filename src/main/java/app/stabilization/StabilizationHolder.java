/*
 * Wraps a stream stabilization object in a public, reassignable field so it can be passed around
 * as one value.
 */
package app.stabilization;

import com.icatchtek.pancam.customer.stream.ICatchIStreamStablization;

public class StabilizationHolder {
  public ICatchIStreamStablization stabilization;

  public StabilizationHolder(ICatchIStreamStablization stabilization){
    this.stabilization = stabilization;
  }
}
