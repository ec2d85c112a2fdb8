/*
 * Holds the connection details of one installation entry (name, address, port, credentials, MAC
 * address, database id) together with its connection type, which also picks the icon shown for it.
 * The full constructors route every value through the setters, so the integer type code goes
 * through the lookup in setImpiantiType and the validation string becomes a boolean. The central
 * identifier, external IP, temporary password and access flag are not set by any constructor and
 * change only through their own setters.
 */
package com.valnofen.lytmobile.obj;

import com.valnofen.alytuilib.R;

public class LYTMobileImpiantiObj
{
    public static final String DUMMY_USERNAME = "USER_NAME";
    public static final String DUMMY_IP = "192.168.1.1";
    public static final int DUMMY_PORT = 8080;
    public static final String DUMMY_PWD = "";
    public static final String DUMMY_EXTRA_INFO = "EXTRA_INFO";
    public static final String DUMMY_MAC_ADDR = "00:00:00:00:00:00";

    /**
     * Each constant pairs the numeric code matched by setImpiantiType with the drawable resource
     * returned by getDrawableIconID; UNKNOWN_TYPE is also what any unmatched code maps to.
     */
    public static enum LYTMobileImpiantiTypeEnum
	{
		UNKNOWN_TYPE(-1,R.drawable.alyt_cloud),
		LYT_DEMO(0, R.drawable.alyt_cloud),
		LYT_LOCAL(1,R.drawable.alyt_hub_icon),
		LYT_REMOTE(2,R.drawable.alyt_cloud);
		
		public int typeID;
		public int drawableIconID;
		private LYTMobileImpiantiTypeEnum(int typeID,int drawableIconID)
		{
			this.typeID = typeID;
			this.drawableIconID = drawableIconID;
		}
	}
	
	private String mCentralIdentifier = "";
	private String mImpiantiName = "";
	/**
	 * Stays -1 when the shorter constructor is used, since it passes -1 as the database id.
	 */
	private int mImpiantiDB_ID = -1;
	private String mImpiantiPassword = "";
	private String mImpiantiUserName = "";
	private String mImpiantiIP = "";
	private int mImpiantiPort = -1;
	private boolean mImpiantiValidation = false;
	private LYTMobileImpiantiTypeEnum mImpiantiType;
	private String mExtraInfo = "";
	private String mExternalIP = "";
    private String mMACaddr = "";
	
    /**
     * Kept apart from mImpiantiPassword: no constructor writes these two fields, so every new
     * object starts with them at their initial values.
     */
    private String tmpPassword = "";
    private boolean tmpAccess = false;

	public LYTMobileImpiantiObj(int DB_id,String ImpiantiName,String ImpiantiIP, int ImpiantiPort, String ImpiantiPwd,String ImpiantiUsername,int ImpiantiType,String ImpiantiValidation,String extraInfo, String MACaddr)
	{
		setImpiantiDB_ID(DB_id);
		setImpiantiName(ImpiantiName);
		setImpiantiIP(ImpiantiIP);
		setImpiantiPassword(ImpiantiPwd);
		setImpiantiUserName(ImpiantiUsername);
		setImpiantiType(ImpiantiType);
		setImpiantiPort(ImpiantiPort);
        setMACaddr(MACaddr);
		
		// Only the exact string "1" gives true; "0", "true" or null all give false, because equals
		// is called on the literal and so null is handled without an exception.
		if("1".equals(ImpiantiValidation))
		{
			setImpiantiValidation(true);
		}
		else 
		{
			setImpiantiValidation(false);
		}
		setExtraInfo(extraInfo);
	}

    public void setMACaddr(String MACaddr){
        this.mMACaddr = MACaddr;
    }

    public String getMACaddr(){
        return this.mMACaddr;
    }
	public LYTMobileImpiantiObj(String ImpiantiName,String ImpiantiIP, int ImpiantiPort,String ImpiantiPwd,String ImpiantiUsername,int ImpiantiType,String ImpiantiValidation,String extraInfo, String MACaddr)
	{
		this(-1,ImpiantiName,ImpiantiIP,ImpiantiPort,ImpiantiPwd,ImpiantiUsername,ImpiantiType,ImpiantiValidation,extraInfo,MACaddr);		
	}

	public String getCentralIdentifier() {
		return mCentralIdentifier;
	}

	public void setCentralIdentifier(String CentralIdentifier) {
		this.mCentralIdentifier = CentralIdentifier;
	}

	public int getImpiantiPort() {
		return mImpiantiPort;
	}

	public void setImpiantiPort(int impiantiPort) {
		this.mImpiantiPort = impiantiPort;
	}

	
	public String getImpiantiName() {
		return mImpiantiName;
	}
	public void setImpiantiName(String impiantiName) {
		this.mImpiantiName = impiantiName;
	}
	public LYTMobileImpiantiObj()
	{
		super();
	}
	public int getImpiantiDB_ID() {
		return mImpiantiDB_ID;
	}
	public void setImpiantiDB_ID(int impiantiDB_ID) {
		this.mImpiantiDB_ID = impiantiDB_ID;
	}
	public String getImpiantiPassword() {
		return mImpiantiPassword;
	}
	public void setImpiantiPassword(String impiantiPassword) {
		this.mImpiantiPassword = impiantiPassword;
	}
	public LYTMobileImpiantiTypeEnum getImpiantiType() {
		return mImpiantiType;
	}
	public void setImpiantiType(int impiantiType)
	{
		// Starting from UNKNOWN_TYPE means a code with no matching constant still leaves a
		// non-null type; for example 2 stops the loop at LYT_REMOTE, while 7 matches nothing and
		// stays UNKNOWN_TYPE.
		this.mImpiantiType = LYTMobileImpiantiTypeEnum.UNKNOWN_TYPE;
		for(LYTMobileImpiantiTypeEnum types: LYTMobileImpiantiTypeEnum.values())
		{
			if(types.typeID == impiantiType)
			{
				this.mImpiantiType = types;
				break;
			}
		}
	}

	public String getImpiantiUserName() {
		return mImpiantiUserName;
	}
	public void setImpiantiUserName(String impiantiUserName) {
		this.mImpiantiUserName = impiantiUserName;
	}
	public String getImpiantiIP() {
		return mImpiantiIP;
	}
	public void setImpiantiIP(String impiantiIP) {
		this.mImpiantiIP = impiantiIP;
	}
	
	public boolean getImpiantiValidation()
	{
		return  mImpiantiValidation;
	}
	public void setImpiantiValidation(boolean Validation)
	{
		this.mImpiantiValidation = Validation;
	}
	
	/**
	 * Reads the icon from the current type, so on an object built with the no-argument constructor
	 * it throws NullPointerException until setImpiantiType has been called.
	 */
	public int getDrawableIconID()
	{
		return mImpiantiType.drawableIconID;
	}
	
	public String getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.mExtraInfo = extraInfo;
	}
	
	public String getExternalIP() {
		return mExternalIP;
	}

	public void setExternalIP(String externalIP) {
		this.mExternalIP = externalIP;
	}

	public boolean isTmpAccess() {
		return tmpAccess;
	}

	public void setTmpAccess(boolean tmpAccess) {
		this.tmpAccess = tmpAccess;
	}

	public String getImpiantiTmpPassword() {
		return tmpPassword;
	}

	public void setImpiantiTmpPassword(String tmpPassword) {
		this.tmpPassword = tmpPassword;
	}

	
	
}
