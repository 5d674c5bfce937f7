/*
 * Builds the outgoing SOAP 1.1 request envelopes for each web-service operation the patient
 * library calls, with one public method per operation. Each builder takes the same three steps. It
 * creates a SoapObject that names the operation and its namespace, adds the arguments as named
 * properties in a fixed order, and wraps the object in a SoapSerializationEnvelope set up for
 * .NET-style services with implicit types. The shared instance from getInstance holds no state of
 * its own, so the builders can be called in any order. Each call returns a new, independent
 * envelope for the caller to send and read.
 */
package com.allanor.patientlib.soap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Class to build Request Envelope for SOAP Calls
 *
 */
public class SOAPRequest {

	// Instance variable
	private static SOAPRequest sInstance;
	
	// Class Private Constructor
	private SOAPRequest() {
        // Nothing to do here
	}
	
	// Method to return the instance of the request builder
    public static SOAPRequest getInstance() {
        // Lazy creation: the first call makes the instance and later calls return that same
        // object. The class has no fields besides this reference, so which instance is used has no
        // effect on the envelopes that are built.
        if (sInstance == null) {
            sInstance = new SOAPRequest();
        }
        return sInstance;
    }

	// 0 Login Credential
	public SoapSerializationEnvelope buildLoginRequest(String Username,String Mypass, String AppName) 
	{
		// The first argument is the operation's XML namespace and the second its element name.
		// Both are sent exactly as written, so changing one character, such as this login
		// namespace lacking the www prefix or a trailing slash, changes the qualified name the
		// service receives.
		SoapObject request = new SoapObject("http://medportal.example/","loginCredentialPoral");
		// Property names become the child element names in the body, and they are written in the
		// order they are added. The Java parameter names play no part; only these string keys have
		// to match the service's parameter names.
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		request.addProperty("AppName", AppName);
		
		// VER11 selects the SOAP 1.1 envelope namespace, and each builder in this class uses the
		// same version.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With dotNet set, ksoap2 writes the operation's namespace as the default namespace of the
		// request element, so the argument elements are read in that namespace, which is the
		// layout .NET web services expect.
		envelope.dotNet = true;
		// implicitTypes leaves out the xsi:type attribute on each property, so values go out as
		// bare text content with no declared type.
		envelope.implicitTypes = true;
		// Attaching the request as the output object is what places the operation inside the body
		// when the envelope is serialized. An envelope returned without this step would carry no
		// operation.
		envelope.setOutputSoapObject(request);
		
		// A new envelope is made on each call and nothing is cached. The caller can therefore send
		// or change it without affecting any later request.
		return envelope;
	}

	// 1 Portal Rights
	public SoapSerializationEnvelope buildgetPatietProtalRights(String Username,String Mypass) 
	{
		// From here on most operations use the www host namespace with a trailing slash, which is
		// a different string from the one in the login builder above.
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietProtalRights");
		// Each builder after login repeats the credential pair, so each envelope is complete by
		// itself and does not depend on an earlier call having been made.
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//2 Extra Demography
		public SoapSerializationEnvelope buildgetExtraDetailforDemography(String Username,String Mypass) 
		{
			// This uses the same operation name, namespace and properties as
			// buildExtraDetailforDemography further down. The two methods therefore produce
			// identical envelopes for the same arguments.
			SoapObject request = new SoapObject("http://www.medportal.example/","getExtraDetailforDemography");
			request.addProperty("Username", Username);
			request.addProperty("Mypass", Mypass);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
		
	//3 Practice Info
		public SoapSerializationEnvelope buildgetPatientPracticeInfo(String Username,String Mypass) 
		{
			// Among the two-argument builders, only the operation name string tells this one apart
			// from its neighbours; the namespace, keys and envelope settings are the same.
			SoapObject request = new SoapObject("http://www.medportal.example/","getPatientPracticeInfo");
			request.addProperty("Username", Username);
			request.addProperty("Mypass", Mypass);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
	
	//4 Provider Info
	public SoapSerializationEnvelope buildgetPatientProviderInfo(String Username,String Mypass) 
	{
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatientProviderInfo");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//5 Patient Info
	public SoapSerializationEnvelope buildgetPatientInfo(String Username,String Mypass) 
	{
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatientInfo");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//6 Education Materials
	public SoapSerializationEnvelope getPatietEduMaterial(String Username,String Mypass) 
	{
		// The operation name is sent literally, so any change to its spelling changes which
		// operation the request names.
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietEduMaterial");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//7 Profile Image Get
		public SoapSerializationEnvelope buildGetPatPhotoImage(String Username,String Mypass) 
		{
			// Under the tempuri.org namespace, the photo and document operations take their
			// credentials as userName and userPass, not Username and Mypass. For example, calling
			// with "a" and "b" writes userName a and userPass b into the body.
			SoapObject request = new SoapObject("http://tempuri.org/","GetPatPhotoImage");
			request.addProperty("userName", Username);
			request.addProperty("userPass", Mypass);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
	
	//8 Profile Image Set
	public SoapSerializationEnvelope buildSetPatPhotoImage(String Username,String Mypass,String ImgData) 
	{
		SoapObject request = new SoapObject("http://tempuri.org/","SetPatPhotoImage");
		request.addProperty("userName", Username);
		request.addProperty("userPass", Mypass);
		// ImgData is sent as one string property, and this builder does no conversion. The caller
		// must therefore supply the image already encoded as text.
		request.addProperty("ImgData", ImgData);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//9 DemographySetInfo
	public SoapSerializationEnvelope buildsetDemographyInfo(String Username,
			String Mypass, String xmlDemography) 
	{
		SoapObject request = new SoapObject("http://www.medportal.example/","setDemographyInfo");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		// xmlDemography is added as ordinary string content, so ksoap2 escapes any markup in it as
		// text rather than embedding it as child elements.
		request.addProperty("xmlDemography", xmlDemography);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//10 Doctor List By Office Id
		public SoapSerializationEnvelope buildgetPhylistByOffice(String Username,
				String Mypass,String offID) 
		{
			SoapObject request = new SoapObject("http://www.medportal.example/","getPhylistByOffice");
			request.addProperty("Username", Username);
			request.addProperty("Mypass", Mypass);
			// The office id travels as a String with no parsing or range check here, so an empty
			// or malformed id goes straight into the request.
			request.addProperty("offID", offID);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
		
	//11 Request Appointment
		public SoapSerializationEnvelope buildrequestAppointment(String Username, String Mypass,
				String PhyID, String OffID, String AppStartTime,
				String AppEndtime, String Reason, String CreateDate, String AppType) 
		{
			// This request has nine properties in this order. The dates and times are plain
			// strings whose format is left entirely to the caller, since nothing here parses or
			// validates them.
			SoapObject request = new SoapObject("http://www.medportal.example/","requestAppointment");
			request.addProperty("Username", Username);
			request.addProperty("Mypass", Mypass);
			request.addProperty("PhyID", PhyID);
			request.addProperty("OffID", OffID);
			request.addProperty("AppStartTime", AppStartTime);
			request.addProperty("AppEndtime", AppEndtime);
			request.addProperty("Reason", Reason);
			request.addProperty("CreateDate", CreateDate);
			request.addProperty("AppType", AppType);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
		
	//12 Request ExtraDetailForDemography
		public SoapSerializationEnvelope buildExtraDetailforDemography(String Username, String Mypass) {

			SoapObject request = new SoapObject("http://www.medportal.example/","getExtraDetailforDemography");
			request.addProperty("Username", Username);
			request.addProperty("Mypass",Mypass);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.implicitTypes = true;
			envelope.setOutputSoapObject(request);
			
			return envelope;
		}
		
	//13 Encounter Notes
	public SoapSerializationEnvelope buildgetPatietEncounterNotes(
			String Username, String Mypass,String Results) {
		
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietEncounterNotes");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		// Results is forwarded as a string with no check, the same way buildgetPatietLabResults
		// passes its own Results argument.
		request.addProperty("Results",Results);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//14 Calendar appointments
	public SoapSerializationEnvelope buildgetPatientMonthlyAppointment(
			String Username, String Mypass, String dtStart, String dtEnd) {
		
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatientMonthlyAppointment");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		// dtStart and dtEnd bound the requested range. This method does not check that the start
		// comes before the end, and it does not reformat either value.
		request.addProperty("dtStart",dtStart);
		request.addProperty("dtEnd",dtEnd);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//15 Check Intake Form
	public SoapSerializationEnvelope CheckIntakeForm(String Username, String Mypass, String AppID, String AppStartTime, String AppEndTime) {
		
		// This namespace uses https, a different host capitalisation and no trailing slash, and
		// StartVideoService uses it as well. Namespaces are compared as exact strings, so it
		// differs from the medportal namespace used by most builders.
		SoapObject request = new SoapObject("https://www.myMedPortal.example","CheckIntakeFormBeforeVideoCall");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		request.addProperty("AppID",AppID);
		request.addProperty("AppStartTime",AppStartTime);
		request.addProperty("AppEndTime",AppEndTime);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
		
	//16 Lab Result
	public SoapSerializationEnvelope buildgetPatietLabResults(String UserName,String Mypass,String Results) 
	{
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietLabResults");
		// The parameter is named UserName, but it is still sent under the key Username like the
		// other medportal operations, because only the key string reaches the service.
		request.addProperty("Username", UserName);
		request.addProperty("Mypass",Mypass);
		request.addProperty("Results",Results);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}

	//17 Medication
	public SoapSerializationEnvelope buildgetPatietMedications(String Username, String Mypass) {
	
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietMedications");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//18 Refill Medication
	public SoapSerializationEnvelope buildGetRefillMedicationDetail(String Username, String Mypass,String PatientID) {
		
		// The refill operations here and SaveTeleMedMeetings share this namespace string, which
		// has capital letters and no trailing slash. It is distinct from the lower-case medportal
		// namespace used elsewhere.
		SoapObject request = new SoapObject("http://www.MedPortal.example","GetRefillMedicationDetail");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		request.addProperty("PatientID", PatientID);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
    
    //19 RemoveRefillMedicationRequest
    public SoapSerializationEnvelope RemoveRefillMedicationRequest(String Username, String Mypass,String ReqID,String DeletedDate) {
        
        SoapObject request = new SoapObject("http://www.MedPortal.example","RemoveRefillMedicationRequest");
        request.addProperty("Username", Username);
        request.addProperty("Mypass", Mypass);
        // ReqID and DeletedDate are sent as plain strings. This method neither checks that the id
        // exists nor formats the date.
        request.addProperty("ReqID", ReqID);
        request.addProperty("DeletedDate", DeletedDate);
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);
        
        return envelope;
    }
	
	//20 SendRefillMedicationDetail
	public SoapSerializationEnvelope buildSendRefillMedicationDetail(String Username, String Mypass,String PatientID, String MedicationIDs, String RequestDate) {
		
		SoapObject request = new SoapObject("http://www.MedPortal.example","SendRefillMedicationDetail");
		request.addProperty("Username", Username);
		request.addProperty("Mypass", Mypass);
		request.addProperty("PatientID", PatientID);
		// MedicationIDs carries all the selected medications in one string. Any joining of several
		// ids has to be done by the caller before this call.
		request.addProperty("MedicationIDs", MedicationIDs);
		request.addProperty("RequestDate", RequestDate);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//21 get Messages
	public SoapSerializationEnvelope buildgetPatietMessage(String Username, String Mypass,String MessageNumbers) {
		
		SoapObject request = new SoapObject("http://www.medportal.example/","getPatietMessage");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		// MessageNumbers is a single string, so the caller must already have combined any list of
		// numbers into it.
		request.addProperty("MessageNumbers",MessageNumbers);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//22 Send new Messages
	public SoapSerializationEnvelope buildsendMessage(String Username, String Mypass,
			String CreatedDate, String ReceiverIDs, String MSG,
			Boolean Attachment, String Priority, String Subject,
			String ParentMessageID, String Mode, String AttachMSGID, String FileNames, String ImageDatas) {
		
		// This request has thirteen properties. The attachment details AttachMSGID, FileNames and
		// ImageDatas are each passed as one string, so the caller must pack them as the service
		// expects before calling.
		SoapObject request = new SoapObject("http://www.medportal.example/","sendMessage");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		request.addProperty("CreatedDate",CreatedDate);
		request.addProperty("ReceiverIDs",ReceiverIDs);
		request.addProperty("MSG",MSG);
		// Attachment is the only property in the class that is not a String. ksoap2 writes a
		// Boolean as its text form, true or false, and implicitTypes keeps it without a type
		// attribute.
		request.addProperty("Attachment",Attachment);
		request.addProperty("Priority",Priority);
		request.addProperty("Subject",Subject);
		request.addProperty("ParentMessageID",ParentMessageID);
		request.addProperty("Mode",Mode);
		request.addProperty("AttachMSGID",AttachMSGID);
		request.addProperty("FileNames",FileNames);
		request.addProperty("ImageDatas",ImageDatas);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//23 getMessageContactsAndPriority
	public SoapSerializationEnvelope buildgetMessageContactsAndPriority(String Username, String Mypass) {
		
		SoapObject request = new SoapObject("http://www.medportal.example/","getMessageContactsAndPriority");
		request.addProperty("Username", Username);
		request.addProperty("Mypass",Mypass);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(request);
		
		return envelope;
	}
	
	//24 Start Video Service
    public SoapSerializationEnvelope buildStartVideoService(String userName,
                                                            String userPass, String patID, String AppID, String IPAddress,
                                                            String UserType, String BrowserName, String description,
                                                            String PhyID, String ISStartSessionTime, String ISEndSessionTime,
                                                            String Flag, String AppStartTime, String AppEndTime)
    {

        // This request has fourteen properties. The first twelve share names and order with
        // buildSaveTeleMedMeetings, and AppStartTime and AppEndTime are appended after Flag.
        SoapObject request = new SoapObject("https://www.myMedPortal.example","StartVideoService");
        // The userName and userPass parameters are sent under the Username and Mypass keys. The
        // tempuri photo and document operations use userName and userPass as keys instead.
        request.addProperty("Username", userName);
        request.addProperty("Mypass",userPass);
        request.addProperty("patID",patID);
        request.addProperty("AppID", AppID);
        request.addProperty("IPAddress",IPAddress);
        request.addProperty("UserType",UserType);
        request.addProperty("BrowserName",BrowserName);
        request.addProperty("description",description);
        request.addProperty("PhyID",PhyID);
        request.addProperty("ISStartSessionTime",ISStartSessionTime);
        request.addProperty("ISEndSessionTime",ISEndSessionTime);
        request.addProperty("Flag",Flag);
        request.addProperty("AppStartTime",AppStartTime);
        request.addProperty("AppEndTime",AppEndTime);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 25 Save TeleMed Meetings
    public SoapSerializationEnvelope buildSaveTeleMedMeetings(String userName,
                                                              String userPass, String patID, String AppID, String IPAddress,
                                                              String UserType, String BrowserName, String description,
                                                              String PhyID, String ISStartSessionTime, String ISEndSessionTime,
                                                              String Flag) {

        // This namespace matches the refill operations rather than the https one used by
        // StartVideoService, even though the two requests carry the same first twelve properties.
        SoapObject request = new SoapObject("http://www.MedPortal.example","SaveTeleMedMeetings");
        request.addProperty("Username", userName);
        request.addProperty("Mypass",userPass);
        request.addProperty("patID",patID);
        request.addProperty("AppID", AppID);
        request.addProperty("IPAddress",IPAddress);
        request.addProperty("UserType",UserType);
        request.addProperty("BrowserName",BrowserName);
        request.addProperty("description",description);
        request.addProperty("PhyID",PhyID);
        request.addProperty("ISStartSessionTime",ISStartSessionTime);
        request.addProperty("ISEndSessionTime",ISEndSessionTime);
        request.addProperty("Flag",Flag);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 26 Save Device With Chat ID
    public SoapSerializationEnvelope buildSaveDeviceWithChatID(String deviceToken, String accID, String appName,
								String currVer, String deviceVersion,String UserName, String DeviceName,
								String OSVersion,String location,String IsLoginApp,String IsCurrLoggedIn,
								String Latitude,String Longitude,String CometChatID,String VerificationKey,
								String IsProduction,String IPAddress) {

        // Device registration is built under tempuri.org and sends no password property; UserName
        // is the only user field in the request.
        SoapObject request = new SoapObject("http://tempuri.org/","SaveDeviceWithChatID");
        request.addProperty("deviceToken", deviceToken);
        // The accID parameter is sent under the lower-case key accId, and only that key is matched
        // by the service.
        request.addProperty("accId",accID);
        request.addProperty("appName",appName);
        request.addProperty("currVer", currVer);
        request.addProperty("deviceVersion",deviceVersion);
        request.addProperty("UserName",UserName);
        request.addProperty("DeviceName",DeviceName);
        request.addProperty("OSVersion",OSVersion);
        request.addProperty("location",location);
        request.addProperty("IsLoginApp",IsLoginApp);
        request.addProperty("IsCurrLoggedIn",IsCurrLoggedIn);
        // Properties are serialized in insertion order, so Longitude is written before Latitude
        // even though the parameters list Latitude first. Swapping these two lines changes the
        // order of the elements but not which value goes under which name.
        request.addProperty("Longitude",Longitude);
        request.addProperty("Latitude",Latitude);
        request.addProperty("CometChatID",CometChatID);
        request.addProperty("VerificationKey",VerificationKey);
        request.addProperty("IsProduction",IsProduction);
        request.addProperty("IPAddress",IPAddress);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 27 Visit Document Type List
    public SoapSerializationEnvelope buildGetVisitDoctypeList(String username, String password) {

        // The generic username and password parameters map onto the Username and Mypass keys used
        // by the medportal operations.
        SoapObject request = new SoapObject("http://www.medportal.example/","GetVisitDoctypeList");
        request.addProperty("Username", username);
        request.addProperty("Mypass",password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 28 General Scan Document List
    public SoapSerializationEnvelope buildGeneralScanDocumetList(String username, String password, String VisitID, String DocTypeID) {

        SoapObject request = new SoapObject("http://www.medportal.example/","GeneralScanDocumetList");
        request.addProperty("Username", username);
        request.addProperty("Mypass",password);
        // VisitID and DocTypeID both go out as strings, with no check that either is present or
        // numeric.
        request.addProperty("VisitID", VisitID);
        request.addProperty("DocTypeID",DocTypeID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 29 General Document
    public SoapSerializationEnvelope buildGetGeneralDocument(String username, String password, String DocID) {

        SoapObject request = new SoapObject("http://www.medportal.example/","GetGeneralDocument");
        request.addProperty("Username", username);
        request.addProperty("Mypass",password);
        request.addProperty("DocID", DocID);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 30 PDF Forms / Letter
    public SoapSerializationEnvelope GetPDFFormsLetterID(String username, String password, String DocID, String DocType) {

        SoapObject request = new SoapObject("http://www.medportal.example/","GetPDFFormsLetterID");
        request.addProperty("Username", username);
        request.addProperty("Mypass",password);
        request.addProperty("DocID", DocID);
        // DocType is sent alongside DocID as text. This builder does no lookup to check that the
        // two belong together.
        request.addProperty("DocType", DocType);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 31 Document Types
    public SoapSerializationEnvelope buildGetDoumentType(String userName, String password) {

        // This returns to the tempuri.org namespace, so the credentials use the userName and
        // userPass keys.
        SoapObject request = new SoapObject("http://tempuri.org/","GetDoumentType");
        request.addProperty("userName", userName);
        request.addProperty("userPass",password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

    // 32 Save General Scan Document
    public SoapSerializationEnvelope buildSaveGeneralScanDoc(String userName, String password, String xmlString) {

        SoapObject request = new SoapObject("http://tempuri.org/","SaveGeneralScanDoc");
        request.addProperty("userName", userName);
        request.addProperty("userPass",password);
        // The XML document string is sent under the key strDocXML, which differs from the
        // parameter name. As with xmlDemography, ksoap2 escapes it as text content.
        request.addProperty("strDocXML",xmlString);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setOutputSoapObject(request);

        return envelope;
    }

}
