/*
 * Carries the analytics settings gathered by the nested Builder; build copies each builder field
 * into a new AnalysisConfig. Builder setters return the builder so calls can be chained, and
 * fields never set keep Java defaults (null, 0, false).
 */
package com.galnovel;

public class AnalysisConfig
{
  /**
   * The "" initializer does not survive: the constructor overwrites it with the builder's appKey,
   * which stays null unless appKey(...) was called.
   */
  public String appKey = "";
  public String sdkVersionName;
  public int sdkVersionCode;
  public String channelCode;// 渠道号
  public String advertisingId;
  public String motId;
  public boolean foreign = false;// 是否为国际版
  public String androidId;
  public String oaId;
  public String imei;
  public int timerPeriod;
  public String userId;

  /**
   * Copies every builder field except appSecret, which has no counterpart here.
   */
  private AnalysisConfig(Builder builder){

    this.appKey = builder.appKey;
    this.sdkVersionName = builder.sdkVersionName;
    this.sdkVersionCode = builder.sdkVersionCode;
    this.advertisingId = builder.advertisingId;
    this.motId = builder.motId;
    this.channelCode = builder.channelCode;
    this.foreign = builder.foreign;
    this.timerPeriod = builder.timerPeriod;
    this.androidId = builder.androidId;
    this.imei = builder.imei;
    this.oaId = builder.oaId;
    this.userId = builder.userId;
  }

  public boolean isForeign()
  {
    return this.foreign;
  }

  /**
   * Each build call creates a new AnalysisConfig from the builder's current values, so later
   * setter calls don't change configs that were already built.
   */
  public static final class Builder{
    public String appKey;
    public String appSecret;
    public String sdkVersionName;
    public int sdkVersionCode;
    public String channelCode;// 渠道号
    public String advertisingId;
    public String motId;
    public boolean foreign = false;// 是否为国际版
    public String androidId;
    public String oaId;
    public String imei;
    /**
     * Stays 0 when timerPeriod(...) is never called; the value is copied as given, with no range
     * check.
     */
    public int timerPeriod;
    public String userId;

    public Builder timerPeriod(int timerPeriod){
      this.timerPeriod = timerPeriod;
      return this;
    }

    public Builder appKey(String appKey){
      this.appKey = appKey;
      return this;
    }

    public Builder userId(String userId){
      this.userId = userId;
      return this;
    }

    public Builder oaId(String oaId){
      this.oaId = oaId;
      return this;
    }

    /**
     * Stores into appSecret even though the method name differs; build never reads that field.
     */
    public Builder appScret(String appScret){
      this.appSecret = appScret;
      return this;
    }

    public Builder imei(String imei){
      this.imei = imei;
      return this;
    }

    public Builder androidId(String androidId){
      this.androidId = androidId;
      return this;
    }

    public Builder foreign(boolean foreign){
      this.foreign = foreign;
      return this;
    }

    public Builder sdkVersionName(String sdkVersionName){
      this.sdkVersionName = sdkVersionName;
      return this;
    }

    public Builder sdkVersionCode(int sdkVersionCode){
      this.sdkVersionCode = sdkVersionCode;
      return this;
    }

    public Builder channelCode(String channelCode){
      this.channelCode = channelCode;
      return this;
    }

    public Builder advertisingId(String advertisingId){
      this.advertisingId = advertisingId;
      return this;
    }

    public Builder motId(String motId){
      this.motId = motId;
      return this;
    }

    /**
     * No field is checked, so an empty builder still produces a config whose strings are null.
     */
    public AnalysisConfig build(){
      return new AnalysisConfig(this);
    }
  }
}
