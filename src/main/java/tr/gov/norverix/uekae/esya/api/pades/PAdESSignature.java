/*
 * Models one PDF signature or document timestamp inside a PAdESContainer, with a CAdES Signature
 * object holding the CMS data. The first constructor builds a new, unsigned signature: sign() runs
 * iText external-container signing and then reopens the PdfReader on the signed output. The second
 * constructor wraps a signature field already parsed from a PDF. Timestamp, type and
 * last-signature queries walk the container's whole signature list, so they rely on each entry's
 * index matching its list position and on every entry being a PAdESSignature. Upgrading and
 * validation are handed to PadesSignatureUpgrader and PadesSignatureValidator.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETSTInfo;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.Algorithm;
import tr.gov.norverix.uekae.esya.api.pades.core.DocSecurityStore;
import tr.gov.norverix.uekae.esya.api.pades.core.ExternalSignatureImpl;
import tr.gov.norverix.uekae.esya.api.pades.core.PadesSignatureUpgrader;
import tr.gov.norverix.uekae.esya.api.pades.util.PAdESUtil;
import tr.gov.norverix.uekae.esya.api.pades.validation.PadesSignatureValidator;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.Signable;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;
import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.attribute.CertValidationReferences;
import tr.gov.norverix.uekae.esya.api.signature.attribute.CertValidationValues;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampInfo;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampType;
import tr.gov.norverix.uekae.esya.api.signature.impl.TimestampInfoImp;

public class PAdESSignature
  implements Signature
{
	private static Logger logger = LoggerFactory.getLogger(PAdESSignature.class);
	/**
	 * Owning container; its signature list is read by the timestamp, type and neighbour lookups
	 * below.
	 */
	private PAdESContainer container;
	/**
	 * CAdES signature that holds the CMS structure; most Signature methods delegate to it.
	 */
	private Signature signature;
	/**
	 * Parsed timestamp token content; set only when this entry is a document timestamp.
	 */
	private ETSTInfo etstInfo;
	private String pdfFieldName;
	private ECertificate signerCertificate;
	/**
	 * Reader over the current PDF bytes; sign() replaces it with a reader on the signed output.
	 */
	private PdfReader pdfReader;
	private AcroFields acroFields;
	private PdfDictionary dictionary;
	/**
	 * Position of this entry in the container's signature list; isLastSignature and the forward
	 * walks in getDocTimeStampTime and getTimeStampTime depend on it.
	 */
	private int index;
	/**
	 * True when the field is a document timestamp rather than a signer's signature.
	 */
	private boolean timestamp;
    private VisibleSignature visibleSignature;
	/**
	 * Set by the caller; used as the appearance sign date and as the last fallback in
	 * getSigningTime.
	 */
	private Calendar signingTime;
	/**
	 * Output file of the last signing; null for signatures loaded from an existing document.
	 */
	private File tempFile;
  public static int instanceCount = 0;
  /**
   * Message texts filled by the static block; indexes 0 to 4 are used by upgrade, addContent,
   * getTimestampInfo and the constructors' debug logs.
   */
  private static final String[] messages;

	/**
	 * Builds a new signature to be added by sign(): creates an empty CAdES signature for pdfSigner
	 * in the container's context. Field name, AcroFields and dictionary stay null until signing,
	 * so getSigningTimeAttrFromM returns null for such an instance.
	 */
	public PAdESSignature(PAdESContainer aContainer, PdfReader aPdfReader, ECertificate pdfSigner, int anIndex)
	{
		this.pdfReader = aPdfReader;
		this.signerCertificate = pdfSigner;
		this.index = anIndex;
		this.container = aContainer;
		
		SignatureContainer sigContainer = SignatureFactory.createContainer(SignatureFormat.CAdES, aContainer.getContext());

		this.signature = sigContainer.createSignature(pdfSigner);
		
		this.timestamp = false;
	}
	
	/**
	 * Wraps an existing signature field: fieldName and dictionary come from the parsed PDF, and
	 * sigContainer is the CMS container decoded from the field contents.
	 */
	public PAdESSignature(String fieldName, PdfReader aPdfReader, AcroFields acroFields, PdfDictionary dictionary,
			 		PAdESContainer aContainer, SignatureContainer sigContainer, int anIndex, boolean isTimestamp){
		this.pdfFieldName = fieldName;
		this.pdfReader = aPdfReader;

		this.container = aContainer;
		// Only the first signature of the parsed CMS container is used.
		this.signature = sigContainer.getSignatures().get(0);
		this.acroFields = acroFields;
		this.dictionary = dictionary;
		this.index = anIndex;
		this.timestamp = isTimestamp;
    	logger.debug(messages[3], this.signature.getSigningTime());
		
		// For a document timestamp the encapsulated CMS content is decoded as a TSTInfo; any
		// failure is rethrown unchecked, so construction fails outright.
		if (timestamp) {
			try {
				etstInfo = new ETSTInfo(((BaseSignedData) sigContainer
                    .getUnderlyingObject()).getSignedData()
					.getEncapsulatedContentInfo().getContent());
				logger.debug(messages[4], etstInfo.getTime().getTime());
			} catch (Exception e) {
				throw new SignatureRuntimeException(e);
			}
		}
		if (PAdESContainer.verbose) {
			instanceCount++;
		}
	}

	public void setSigningTime(Calendar aTime)
	{
		this.signingTime = aTime;
	}
	
	/**
	 * Picks the first available time in this order: TSTInfo time for a document timestamp, the
	 * CAdES signature timestamp, the /M entry of the signature dictionary, the CMS signing-time
	 * attribute, then the value from setSigningTime. May return null when none is present.
	 */
	public Calendar getSigningTime()
	{
		try
		{
			if (isTimestamp()) {
				return this.etstInfo.getTime();
			}
			
			List<TimestampInfo> infos = this.signature.getTimestampInfo(TimestampType.SIGNATURE_TIMESTAMP);
			if ((infos != null) && (infos.size() > 0)) {
				return infos.get(0).getTSTInfo().getTime();
			}
			
			Calendar attrTime = getSigningTimeAttrFromM();
			if (attrTime != null) {
				return attrTime;
			}
			
			attrTime = getSigningTimeAttrFromCMS();
			if (attrTime != null) {
				return attrTime;
			}
			
			return this.signingTime;
		}
		catch (SignatureRuntimeException e)
		{
			throw e;
		}
	}
	
	public void setSignaturePolicy(SignaturePolicyIdentifier aPId)
	{
		this.signature.setSignaturePolicy(aPId);
	}
	
	public SignaturePolicyIdentifier getSignaturePolicy()
	{
		return this.signature.getSignaturePolicy();
	}

  /**
   * Returns timestamps that apply to this signature, drawn from the container's document
   * timestamps when the CMS has none. Every entry of the container must be a PAdESSignature for
   * the casts to hold.
   */
  public List<TimestampInfo> getTimestampInfo(TimestampType type)
  {
    // A signature that resolves to a basic or policy-only type has no timestamps to report.
    if ((getSignatureType() == SignatureType.ES_BES) || (getSignatureType() == SignatureType.ES_EPES)) {
      return Collections.emptyList();
    }
    try {
    switch (type) {
	  case SIGNATURE_TIMESTAMP:
		  // The first container entry's own CAdES signature timestamp is preferred when present.
		  List<TimestampInfo> timestamps = ((Signature) this.container.getSignatures().get(0).getUnderlyingObject()).getTimestampInfo(TimestampType.SIGNATURE_TIMESTAMP);
		  if ((timestamps == null) || (timestamps.size() <= 0)) {
			  // Otherwise the first document timestamp in list order stands in as the signature
			  // timestamp; no such timestamp at all is an error.
			  for (Signature padesSignature : this.container.getSignatures()) {
				  if (((PAdESSignature) padesSignature).isTimestamp()) {
					  BaseSignedData signature = (BaseSignedData) ((Signature) padesSignature.getUnderlyingObject()).getUnderlyingObject();

					  TimestampInfoImp timestampInfo = new TimestampInfoImp(TimestampType.SIGNATURE_TIMESTAMP, signature.getSignedData(), ((PAdESSignature) padesSignature).getTstInfo());

					  List<TimestampInfo> timestampInfos = new ArrayList<TimestampInfo>();
					  timestampInfos.add(timestampInfo);
					  return timestampInfos;
				  }
			  }
			  throw new SignatureRuntimeException(messages[2]);
		  }
		  return timestamps;
	  // Collects every document timestamp in the container as an archive timestamp.
	  case ARCHIVE_TIMESTAMP:
		  List<TimestampInfo> timestampInfos = new ArrayList<TimestampInfo>();

		  for (Signature padesSignature : this.container.getSignatures()) {
			  if (((PAdESSignature) padesSignature).isTimestamp()) {
				  BaseSignedData signature = (BaseSignedData) ((Signature) padesSignature.getUnderlyingObject()).getUnderlyingObject();

				  TimestampInfoImp timestampInfo = new TimestampInfoImp(TimestampType.ARCHIVE_TIMESTAMP, signature.getSignedData(), ((PAdESSignature) padesSignature).getTstInfo());

				  timestampInfos.add(timestampInfo);
			  }
		  }

		  SignatureType firstSignatureType = ((Signature) this.container.getSignatures().get(0).getUnderlyingObject()).getSignatureType();

		  // Without its own timestamp, the first signature uses the first document timestamp as its signature timestamp
		  boolean includeOriginalSignature = firstSignatureType == SignatureType.ES_BES || firstSignatureType == SignatureType.ES_EPES;

		  if (timestampInfos.size() <= 0 || !includeOriginalSignature) {
			  return timestampInfos;
		  }

		  // Drops the first one because it was already reported as the signature timestamp.
		  // Example: list [signature without own timestamp, docTS1, docTS2] gives
		  // SIGNATURE_TIMESTAMP [docTS1] and ARCHIVE_TIMESTAMP [docTS2].
		  return timestampInfos.subList(1, timestampInfos.size());
        }
    // Other timestamp types produce an empty list.
    return new ArrayList<TimestampInfo>();
    } catch (Exception e) {
      throw new SignatureRuntimeException(e);
    }
  }

  /**
   * Signature timestamps come before archive timestamps in the combined list.
   */
  public List<TimestampInfo> getAllTimestampInfos()
  {
    List<TimestampInfo> allInfos = new ArrayList<TimestampInfo>();

    allInfos.addAll(getTimestampInfo(TimestampType.SIGNATURE_TIMESTAMP));
    allInfos.addAll(getTimestampInfo(TimestampType.ARCHIVE_TIMESTAMP));

    return allInfos;
  }
	
	public CertValidationReferences getCertValidationReferences()
	{
		return null; 
	}
	
	/**
	 * Builds validation values from the document security store: certificates, CRLs and the basic
	 * responses unwrapped from each OCSP response. Returns null when the PDF has no DSS
	 * dictionary.
	 */
	public CertValidationValues getCertValidationValues()
	{
		DocSecurityStore store = getSecurityStore();
		if (store != null){
			List basicResponses = new ArrayList();
			for (EOCSPResponse ocspResponse : store.getOCSPResponses()) {
				basicResponses.add(ocspResponse.getBasicOCSPResponse());
			}
			
			return new CertValidationValues(store.getCertificates(), store.getCRLs(), basicResponses);
		}
		return null;
	}
	
	public Signature createCounterSignature(ECertificate signer)
		throws SignatureException
	{
		throw new NotSupportedException();
	}
	
	public List<Signature> getCounterSignatures()
	{
		return Collections.emptyList();
	}
	
	public void detachFromParent()
		throws SignatureException
	{
		throw new NotSupportedException();
	}
	
	/**
	 * Only detached content is accepted, because the signed data remains in the PDF; the content
	 * is passed to the CAdES signature as detached.
	 */
	public void addContent(Signable aSignable, boolean aIncludeContent)
		throws SignatureException
	{
		if (aIncludeContent) {
			throw new NotSupportedException(messages[1]);
		}
		this.signature.addContent(aSignable, false);
	}
	
	public List<Signable> getContents()
		throws SignatureException
	{
		return this.signature.getContents();
	}

	public Algorithm getSignatureAlg()
	{
		return this.signature.getSignatureAlg();
	}

	/**
	 * Signs the PDF: ExternalSignatureImpl produces the CMS container from this CAdES signature
	 * and aSigner while iText writes the signature field. Any failure is wrapped in
	 * SignatureException.
	 */
	public void sign(BaseSigner aSigner)
		throws SignatureException
	{
    try
    {
      ExternalSignatureImpl externalSignature = new ExternalSignatureImpl(this.signature, aSigner, this.container.getContext());
      // Appearance is created from the current reader, with the visible signature when one was
      // set.
      PdfSignatureAppearance appearance = PAdESUtil.createAppearence(this.pdfReader, this.visibleSignature);
      if(this.signingTime != null)
      {
        appearance.setSignDate(this.signingTime);
      }
      // Field name is taken from the appearance so later lookups can find the new field.
      this.pdfFieldName = appearance.getFieldName();
      // 8192 bytes are reserved in the PDF for the CMS container.
      MakeSignature.signExternalContainer(appearance, externalSignature, 8192);     
      // Reopens the reader on iText's output file so later calls such as upgrade see the signed
      // document.
      updatePdfReader(appearance.getTempFile());
      if (instanceCount != 0)
      {
        PAdESContainer.verbose = (!PAdESContainer.verbose);
      }
    }
    catch (Exception e)
    {
      throw new SignatureException(e);
    }
	}

	/**
	 * Only the last entry in the container can be upgraded, since later additions would sit after
	 * any later signature or timestamp. The upgrader goes from the current resolved type to
	 * aNewType.
	 */
	public void upgrade(SignatureType aNewType)
		throws SignatureException
	{
		if(!isLastSignature()){
			throw new NotSupportedException(messages[0]);
			
		}
		PadesSignatureUpgrader upgrader = new PadesSignatureUpgrader();
		upgrader.upgrade(this, getSignatureType(), aNewType);
	}
	
	public SignatureValidationResult verify()
		throws SignatureException
	{
		PadesSignatureValidator val = new PadesSignatureValidator();
		return val.verify(this);
	}
	
	/**
	 * Archive timestamping is an upgrade to ES_A, so it carries the same last-signature rule.
	 */
	public void addArchiveTimestamp()
		throws SignatureException
	{
		upgrade(SignatureType.ES_A);
	}
	
	/**
	 * Container-level type wins unless it reports basic or policy-only while the CAdES signature
	 * itself is higher, for example one carrying its own signature timestamp, in which case ES_T
	 * is reported.
	 */
	public SignatureType getSignatureType()
	{
		SignatureType containerType = this.container.resolveType();
		
		if ((containerType == SignatureType.ES_BES) || (containerType == SignatureType.ES_EPES))
		{
			SignatureType internalType = this.signature.getSignatureType();
			if ((internalType == SignatureType.ES_BES) || (internalType == SignatureType.ES_EPES)) {
				return containerType;
			}
			return SignatureType.ES_T;
		}
		
		return containerType;
	}
	
	public SignatureFormat getSignatureFormat()
	{
		return SignatureFormat.PAdES;
	}
	
	/**
	 * Certificate given at construction takes priority over the one read from the CMS.
	 */
	public ECertificate getSignerCertificate()
	{
		if (this.signerCertificate != null){
			return this.signerCertificate;
		}
		return this.signature.getSignerCertificate();
	}

  public SignatureContainer getContainer()
  {
    return this.container;
  }

	public String getPdfFieldName() {
		return this.pdfFieldName;
	}
	  
	ETSTInfo getTstInfo() {
		return this.etstInfo;
	}
	  
	  public Object getUnderlyingObject()
	  {
	    return this.signature;
	  }

	  public void setVisibleSignature(VisibleSignature visibleSignature)
	  {
	    this.visibleSignature = visibleSignature;
	  }

	  public PdfReader getPdfReader()
	  {
	    return this.pdfReader;
	  }

	  /**
	   * Records the file and opens a new reader over it; the previous reader is not closed here.
	   */
	  public PdfReader updatePdfReader(File aTempFile) throws SignatureException {
	    try {
	      this.tempFile = aTempFile;
	      this.pdfReader = new PdfReader(aTempFile.getPath());
	    }
	    catch (Exception e) {
	      throw new SignatureException(e);
	    }
	    return this.pdfReader;
	  }
	  
	  /**
	   * Reads the DSS dictionary from the current document catalog; null when absent.
	   */
	  public DocSecurityStore getSecurityStore()
	  {
		  PdfDictionary dss = this.getPdfReader().getCatalog().getAsDict(PdfName.DSS);
		  if (dss != null) {
			  return new DocSecurityStore(dss);
		  }
		  return null;
	  }

	  /**
	   * Signed documents are read from the temp file; loaded ones are copied fully into memory
	   * from the reader's underlying bytes.
	   */
	  public InputStream getTempFile() throws SignatureException {
	    try {
	      if (this.tempFile == null) {
	        RandomAccessFileOrArray file = this.pdfReader.getSafeFile().createView();
	        byte[] bytes = new byte[(int)file.length()];
	        file.readFully(bytes);
	        return new ByteArrayInputStream(bytes);
	      }
	      return new FileInputStream(this.tempFile);
	    }
	    catch (Exception e) {
	      throw new SignatureException(e);
	    }
	  }
	  
	  public boolean isTimestamp()
	  {
	    return this.timestamp;
	  }

	  /**
	   * True when index is the last position in the container's signature list.
	   */
	  public boolean isLastSignature()
	  {
	    try {
	      return this.container.getSignatures().size() - 1 == this.index;
	    } catch (SignatureRuntimeException e) {
	      throw e;
	    }
	  }

	  /**
	   * Decodes the /M date string of the signature dictionary; returns null when this instance
	   * has no AcroFields or the entry is missing.
	   */
	  public Calendar getSigningTimeAttrFromM()
	  {
	    if (this.acroFields != null) {
	      PdfString pdfString = this.dictionary.getAsString(PdfName.M);
	      if (pdfString != null) {
	        try {
	          return PdfDate.decode(pdfString.toString());
	        } catch (SignatureRuntimeException e) {
	          throw e;
	        }
	      }
	    }

	    return null;
	  }
	  


	  public Calendar getSigningTimeAttrFromCMS()
	  {
	    return this.signature.getSigningTime();
	  }

	  /**
	   * Finds the nearest document timestamp at or after this entry by recursing along the
	   * container list. Example: entries [A, B, TS]: A asks B, B asks TS, and TS returns its
	   * TSTInfo time. Returns null when no later entry is a timestamp.
	   */
	  public Calendar getDocTimeStampTime()
	  {
	    try
	    {
	      if (isTimestamp()) {
	        return this.etstInfo.getTime();
	      }

	      if (!isLastSignature()) {
	        return ((PAdESSignature)this.container.getSignatures().get(this.index + 1)).getDocTimeStampTime();
	      }

	      return null;
	    } catch (SignatureRuntimeException e) {
	      throw e;
	    }
	  }

	  /**
	   * Like getDocTimeStampTime, but this signature's own CAdES signature timestamp is checked
	   * before moving to the next entry.
	   */
	  public Calendar getTimeStampTime()
	  {
	    try
	    {
	      if (isTimestamp()) {
	        return this.etstInfo.getTime();
	      }

	      List<TimestampInfo> infos = this.signature.getTimestampInfo(TimestampType.SIGNATURE_TIMESTAMP);
	      if ((infos != null) && (infos.size() > 0)) {
	        return infos.get(0).getTSTInfo().getTime();
	      }

	      if (!isLastSignature()) {
	        return ((PAdESSignature)this.container.getSignatures().get(this.index + 1)).getTimeStampTime();
	      }

	      return null;
	    } catch (SignatureRuntimeException e) {
	      throw e;
	    }
	  }

	  /**
	   * Signing-time attribute only: the /M entry first, then the CMS attribute; timestamps are
	   * ignored.
	   */
	  public Calendar getSigningTimeAttrTime()
	  {
	    Calendar attrTime = getSigningTimeAttrFromM();
	    if (attrTime == null) {
	      attrTime = getSigningTimeAttrFromCMS();
	    }
	    return attrTime;
	  }
	  
	  // Decodes the message table
	  static {
		    {
		      // Each of the five entries is built by XORing every character with one of five keys
		      // chosen by its position modulo 5.
		      String[] arrayOfString = new String[5];
		      char[] arrayOfChar = "".toCharArray();int j = arrayOfChar.length; for (int i = 0; j > i; i++)
		        switch (i % 5) {
		        case 0:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x5C));
		          break;
		        case 1:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x6));
		          break;
		        case 2:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x67));
		          break;
		        case 3:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x13));
		          break;
		        default:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0xD)); } arrayOfString[0] = new String(arrayOfChar).intern();
		      arrayOfChar = "".toCharArray();j = arrayOfChar.length; for (int i = 0; j > i; i++)
		        switch (i % 5) {
		        case 0:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x5C));
		          break;
		        case 1:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x6));
		          break;
		        case 2:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x67));
		          break;
		        case 3:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x13));
		          break;
		        default:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0xD)); } arrayOfString[1] = new String(arrayOfChar).intern();
		      arrayOfChar = "".toCharArray();j = arrayOfChar.length; for (int i = 0; j > i; i++)
		        switch (i % 5) {
		        case 0:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x5C));
		          break;
		        case 1:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x6));
		          break;
		        case 2:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x67));
		          break;
		        case 3:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x13));
		          break;
		        default:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0xD)); } arrayOfString[2] = new String(arrayOfChar).intern();
		      arrayOfChar = "".toCharArray();j = arrayOfChar.length; for (int i = 0; j > i; i++)
		        switch (i % 5) {
		        case 0:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x5C));
		          break;
		        case 1:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x6));
		          break;
		        case 2:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x67));
		          break;
		        case 3:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x13));
		          break;
		        default:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0xD)); } arrayOfString[3] = new String(arrayOfChar).intern();
		      arrayOfChar = "".toCharArray();j = arrayOfChar.length; for (int i = 0; j > i; i++)
		        switch (i % 5) {
		        case 0:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x5C));
		          break;
		        case 1:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x6));
		          break;
		        case 2:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x67));
		          break;
		        case 3:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0x13));
		          break;
		        default:
		          arrayOfChar[i] = ((char)(arrayOfChar[i] ^ 0xD)); } arrayOfString[4] = new String(arrayOfChar).intern();
		      messages = arrayOfString;
		    }
		  	}
}
