/*
 * Pairs a unit string, such as one of the unit constants in Api, with a numeric value that Gson
 * reads as a Number. Each typed constructor and setter stores its boxed argument, and each getter
 * converts the stored Number. A null value stays null on every path.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.annotations.SerializedName;

public class UnitValue
{
  // Member Fields --------------------------------------------------------------------------------

  @SerializedName("unit")
  private String mUnit;
  
  @SerializedName("value")
  private Number mValue;

  // Constructors ---------------------------------------------------------------------------------
  
  public UnitValue()
  {
    
  }
  
  public UnitValue(String unit)
  {
    mUnit = unit;
  }
  
  public UnitValue(String unit, Byte value)
  {
    mUnit = unit;
    mValue = (value != null) ? value.byteValue() : null;
  }
  
  public UnitValue(String unit, Double value)
  {
    mUnit = unit;
    mValue = (value != null) ? value.doubleValue() : null;
  }
  
  public UnitValue(String unit, Integer value)
  {
    mUnit = unit;
    mValue = (value != null) ? value.intValue() : null;
  }
  
  public UnitValue(String unit, Long value)
  {
    mUnit = unit;
    mValue = (value != null) ? value.longValue() : null;
  }
  
  // Public Methods -------------------------------------------------------------------------------

  public String getUnit()
  {
    return mUnit;
  }

  public Byte getByte()
  {
    // Narrowing to byte wraps around, e.g. a stored 300 reads back as 44.
    return (mValue != null) ? mValue.byteValue() : null;
  }
  
  public Double getDouble()
  {
    return (mValue != null) ? mValue.doubleValue() : null;
  }
  
  public Integer getInteger()
  {
    return (mValue != null) ? mValue.intValue() : null;
  }
  
  public Long getLong()
  {
    return (mValue != null) ? mValue.longValue() : null;
  }

  public void setValue(Byte value) {
    // Each setter replaces only the value and keeps the unit, so the unit can be set only through
    // a constructor.
    mValue = (value != null) ? value.byteValue() : null;
  }
  
  public void setValue(Double value) {
    mValue = (value != null) ? value.doubleValue() : null;
  }
  
  public void setValue(Integer value) {
    mValue = (value != null) ? value.intValue() : null;
  }
  
  public void setValue(Long value) {
    mValue = (value != null) ? value.longValue() : null;
  }

} // END UnitValue
