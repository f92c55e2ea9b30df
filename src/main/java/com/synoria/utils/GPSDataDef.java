/*
 * Holds one position fix as a plain mutable record with a validity flag, time, altitude, speed,
 * heading, latitude and longitude, two network-position flags, a radius, a second validity flag
 * with its own heading, and a map name. Values come in through the full constructor or the setters
 * and go out through the getters. Nothing is checked, converted or derived on the way in or out.
 */
package com.synoria.utils;

public class GPSDataDef 
{
    private int id;
    private boolean bValid;
    private long nTime;
    private double dAtl;
    private float fSpeed; 
    private float fheading;
    private double dlat;
    private double dlong;
    private boolean bNetworkPos;
    private boolean bBaiduNetworkPos;
    private int nRadius;
    private boolean bMMValid;
    private float fMMHeading;
    private String mapName;
    
    
    /**
     * Leaves every numeric field at zero, every flag false and mapName null until the setters are
     * called.
     */
    public GPSDataDef()
    {
        
    }
   
    /**
     * Copies each argument into its field in the order given, with no range or null checks. The
     * fheading parameter shadows the field of the same name, so the this prefix is what makes the
     * assignment reach the field.
     */
    public GPSDataDef( int nId, boolean bisValid,long nT ,double dalt,
            float fs, float fheading, double dLat, double dLong, boolean bNP
            ,boolean bBDNP, int nRadius, boolean bMMValid, float fMMH,String mapName )
    {
        this.id = nId;
        this.bValid = bisValid;
        this.nTime = nT;
        this.dAtl = dalt;
        this.fSpeed = fs;
        this.fheading = fheading;
        this.dlat = dLat;
        this.dlong = dLong;
        this.bNetworkPos = bNP;
        this.bBaiduNetworkPos = bBDNP;
        this.nRadius = nRadius;
        this.bMMValid = bMMValid;
        this.fMMHeading = fMMH;
        this.mapName=mapName;
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }   
    
    
    public boolean IsValidValue()
    {
        return this.bValid;
    }
    
    public void setValid(boolean bValid)
    {
        this.bValid = bValid;
    }
    
    public long GetTime()
    {
        return this.nTime;
    }
    
    public void setTime(long nTime)
    {
        this.nTime = nTime;
    }
    
    public double GetAtl()
    {
        return this.dAtl;
    }
    
    public void setAtl(double dAtl)
    {
        this.dAtl = dAtl;
    }
    
    
    public float GetSpeed()
    {
        return this.fSpeed;
    }
    
    public void setSpeed(float fSpeed)
    {
        this.fSpeed = fSpeed;
    }
    
    public float GetHeading()
    {
        return this.fheading;
    }
    
    public void setHeading(float fheading)
    {
        this.fheading = fheading;
    }

    
    public double GetLat()
    {
        return this.dlat;
    }
    
    public void setDlat(double dLat)
    {
        this.dlat = dLat;
    }
    
    public double GetLong()
    {
        return this.dlong;
    }
    
    public void setDlong(double dLong)
    {
        this.dlong = dLong;
    }
    
    public boolean IsNetWorkPos()
    {
        return this.bNetworkPos;
    }
    
    public void setNetworkPos(boolean bNetworkPos)
    {
        this.bNetworkPos = bNetworkPos;
    }
    
    public boolean IsBaiduNetworkPos()
    {
        return this.bBaiduNetworkPos;
    }
    
    /**
     * The parameter is named like the other network flag, but only bBaiduNetworkPos is written, so
     * IsNetWorkPos is unaffected.
     */
    public void setBaiduNetworkPos(boolean bNetworkPos)
    {
        this.bBaiduNetworkPos = bNetworkPos;
    }
    
    public int GetRadius()
    {
        return this.nRadius;
    }
    
    public void setRadius( int nRadius )
    {
        this.nRadius = nRadius;
    }
    public boolean IsMMVadlid()
    {
        return this.bMMValid;
    }
    /**
     * Writes bMMValid, not bValid, so IsValidValue keeps its own value.
     */
    public void setMMValid(boolean bValid )
    {
        this.bMMValid = bValid;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public float GetMMHeading()
    {
        return this.fMMHeading;
    }
    
    public void setfMMHeading( float fMMH )
    {
        this.fMMHeading = fMMH;
    }
    
    /**
     * Returns the inherited Object form, so no field values appear in the text.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }

    
}
