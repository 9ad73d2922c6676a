/*
 * Fires a trigger each time a location fix lands more than a configured distance from a starting
 * point while moving no faster than a configured speed. createTrigger must run before enable,
 * because enable reads the stored preference and the property models to derive the accuracy, speed
 * and distance limits. enable subscribes to filtered location updates. The first fix only seeds
 * the starting point, and each fix that passes the filter becomes the new start and calls the
 * delegate. disable disposes the subscription.
 */
package com.obdanex.sdk.block.executor;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.common.collect.Range;
import com.google.common.primitives.Floats;
import com.patloew.rxlocation.RxLocation;
import com.obdanex.sdk.block.model.BlockJsonModel;
import com.obdanex.sdk.block.model.PropertyModel;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERTriggerBlockDelegate;
import com.obdanex.sdk.ersdk.executor.ERServiceBlock;
import com.obdanex.sdk.ersdk.executor.ERTriggerBlockExecutor;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONObject;

import timber.log.Timber;

public class RBCTravelDistanceTriggerExecutor implements ERTriggerBlockExecutor {
  /**
   * Used both as the location update interval and as the maximum age, in milliseconds, of an
   * accepted fix.
   */
  private static final int LocationFireLimitInterval = 5000;
  /**
   * Static, so the filters of all instances share one lock around reading and seeding the starting
   * location.
   */
  private static final Object LOCK_OBJECT = new Object();
  /**
   * Starts out disposed, so disable before enable does nothing harmful.
   */
  private Disposable mLocationDisposable = Disposables.disposed();

  private Location mStartingLocation;
  private float mLimitAccuracy = 0; // 条件设置上，不信任无效位置，最小为 10m，最大为 1/10 距离。
  private float mPrefUpperLimitSpeed = 0; // 条件设置值的选中值的数字
  private float mPrefDistance = 0; // 条件设置值的选中值的数字
  private PropertyModel mUpperLimitSpeedProperty; // 条件设置中设置的选中值
  private PropertyModel mDistanceProperty; // 条件设置中设置的选中值
  private Preference mPreference;

  private WeakReference<Context> mContext;
  private RxLocation mRxLocation;

  public RBCTravelDistanceTriggerExecutor(Context context) {
    mContext = new WeakReference<>(context);
    mRxLocation = new RxLocation(context);
  }

  @Override
  public void createTrigger(String triggerJsonString, JSONObject preference, ERApplet applet) {
    Timber.d("createTrigger: blockJsonString=%s, preference=%s, applet.id=%s", triggerJsonString, preference, applet.getId());
    // Maps the `distance` and `upperLimitSpeed` preference keys into the Preference holder.
    mPreference = Utils.convertFromJSONObject(preference, Preference.class);

    BlockJsonModel blockJsonModel = Utils.createGson().fromJson(triggerJsonString, BlockJsonModel.class);
    // Without preferences both property models stay null, and enable then returns false.
    if (blockJsonModel.preferences != null) {
      mUpperLimitSpeedProperty = blockJsonModel.preferences.getPropertyModel("upperLimitSpeed");
      mDistanceProperty = blockJsonModel.preferences.getPropertyModel("distance");
    }
  }

  private boolean initConfigurations() {
    // 精度上限取距离的 1/10，并限制在 10m 到 100m 之间
    mLimitAccuracy = Floats.constrainToRange(mPreference.distance * .1f, 10f, 100f);

    if (mUpperLimitSpeedProperty == null) {
      return false;
    }
    mPrefUpperLimitSpeed = mUpperLimitSpeedProperty.valueWithUnit(mPreference.upperLimitSpeed);

    if (mDistanceProperty == null) {
      return false;
    }
    mPrefDistance = mDistanceProperty.valueWithUnit(mPreference.distance);
    return true;
  }

  @Override
  public void disable() {
    mLocationDisposable.dispose();
  }

  /*
  返回 false 表示设置有问题
   */
  @Override
  public boolean enable(ERTriggerBlockDelegate delegate) {
    boolean didInit = initConfigurations();
    if (!didInit) {
      return false;
    }

    Observable<Location> locationSource = getLocationObservable();
    // Each accepted fix resets the starting point, so the trigger fires again after every further
    // stretch of the set distance; an error is logged and ends the subscription.
    mLocationDisposable = locationSource.subscribe(startingLocation -> {
      mStartingLocation = startingLocation;
      // The context is only weakly held, so null is passed if it has been reclaimed.
      delegate.didTrigger(mContext.get(), null);
    }, throwable -> Timber.e(throwable, "location updates failed"));

    return true;
  }

  @Override
  public void setService(ERServiceBlock service) {

  }

  private Observable<Location> getLocationObservable() {
    LocationRequest locationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
        .setFastestInterval(LocationFireLimitInterval)
        .setInterval(LocationFireLimitInterval);
    return mRxLocation.location().updates(locationRequest).filter(locationItem -> {
      synchronized (LOCK_OBJECT) {
        // The first fix only seeds the starting point and never fires.
        if (mStartingLocation == null) {
          mStartingLocation = locationItem;
          return false;
        }

        long currentTime = new Date().getTime();
        // Compares against wall-clock time, so a fix taken 6 s ago is dropped as stale.
        if (currentTime - locationItem.getTime() > LocationFireLimitInterval) {
          // 界定过往信号
          return false;
        }

        float fixedAccuracy = locationItem.getAccuracy();
        // A fix must report accuracy, and that accuracy must lie within 0 to mLimitAccuracy
        // inclusive.
        if (!locationItem.hasAccuracy() || !Range.closed(0f, mLimitAccuracy).contains(fixedAccuracy)) {
          return false;
        }

        float currentSpeed = locationItem.getSpeed();
        // Fixes with no speed are rejected, as are those above the converted limit.
        if (!locationItem.hasSpeed() || currentSpeed > mPrefUpperLimitSpeed) {
          return false;
        }

        float distance = locationItem.distanceTo(mStartingLocation);
        // The distance must strictly exceed the converted limit; an exact match does not fire.
        return distance > mPrefDistance;
      }
    });
  }

  /**
   * Plain holder filled by Utils.convertFromJSONObject, with the numbers as set before unit
   * conversion.
   */
  private static class Preference {
    int distance; // 设置值的数字
    int upperLimitSpeed; // 设置值的数字

    public Preference(int distance, int upperLimitSpeed) {
      this.distance = distance;
      this.upperLimitSpeed = upperLimitSpeed;
    }
  }
}
