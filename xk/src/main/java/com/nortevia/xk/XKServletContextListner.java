/*
 * Starts the keypad service when the web application starts and logs a message when it stops.
 * Startup first finds the properties file, either in the directory named by XKP_CONF_PATH or on
 * the classpath, and sets up the repository. It then loads session time and cipher mode into
 * static `XKConstants` fields. In cipher mode it checks the license and creates the cipher class
 * the license names; otherwise it loads the native wrapper. Finally it loads the certificate and
 * key only once and marks the service as initialised.
 */
package com.nortevia.xk;

import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKProperties;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.common.implement.XKRepositoryImp;
import com.nortevia.xk.servlet.XKConfigManager;
import com.nortevia.xk.util.Utils;
import com.nortevia.xk.util.XKLicenseChecker;
import com.nortevia.xk.util.XSysIDGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class XKServletContextListner implements ServletContextListener {
    Logger mLogger = LoggerFactory.getLogger(getClass());

    @Override
    public void contextDestroyed(ServletContextEvent event) {

        // Only writes log lines; nothing set up at startup is released.
        xkDestroyed();
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
    	// The directory is stored in `XKConfigManager` before `xkInitialized` runs, because that
    	// method decides where to find the file by checking this stored value.
    	String propertiesPath = System.getenv("XKP_CONF_PATH"); 
    	 if(propertiesPath != null){
         	XKConfigManager.getInstance().setPropertiesPath(propertiesPath);
         	xkInitialized(propertiesPath + "/");
         }
         else{
         	// Without the variable, the web application's own root on disk becomes the base path.
         	xkInitialized(event.getServletContext().getRealPath("/"));
         }
    }

    public void xkDestroyed() {
        mLogger.info("----------------------------------------------");
        mLogger.info("xecure virtual keyboard service is destroyed");
        mLogger.info("---------------------------------------------");
    }

    /**
     * `pRealPath` is the base directory handed to certificate loading. Any early return leaves
     * `INITIALIZED` false.
     */
    public void xkInitialized(String pRealPath) {

        mLogger.info("----------------------------------------------");
        mLogger.info("xecure virtual keyboard service is start");
        mLogger.info("---------------------------------------------");

        Properties xkProperties = XKProperties.getInstance();
        InputStream aInputStream = null;
        
        if(XKConfigManager.getInstance().getPropertiesPath() != null) {
        	// The file is looked up as "directory + '/' + property file name".
        	File aFile = new File(XKConfigManager.getInstance().getPropertiesPath()+ "/" +XKProperties.PROPERTY_FILE_NAME);
        	
			try {
				aInputStream = new FileInputStream(aFile);
			} catch (FileNotFoundException e) {
				mLogger.error("Properties File load Failed ",new XKException(XKErrorCode.JNI_ERROR_INVALID_INPUT));
				// A missing file stops startup before anything is loaded.
				return;
			}
			
			// init
            try {
                // Builds the repository from the configured directory; if that fails, startup
                // stops.
                new XKRepositoryImp(
                        XKConfigManager.getInstance().getPropertiesPath());
            } catch (RepositoryException e) {
                mLogger.error(" >> datasource properties file load failed", e);
                return;
            }
        }
        else {
            // Falls back to the system class loader when the thread has no context loader.
            ClassLoader classloader = Thread.currentThread()
                    .getContextClassLoader();
            if (classloader == null) {
                classloader = ClassLoader.getSystemClassLoader();
            }
            // Returns null when the resource is absent. `load` then fails on the wrapped stream,
            // and that error is logged by the catches at the end.
            aInputStream = classloader.getResourceAsStream(XKProperties.PROPERTY_FILE_NAME);
            
        	// init
            new XKRepositoryImp(); 
        }
            

        try {
            BufferedInputStream file = new BufferedInputStream(aInputStream);
            if (file != null) {
                xkProperties.load(file);
                // A missing or non-numeric value throws, so the rest of startup is skipped.
                XKConstants.SESSION_VALIDTIME = Integer
                        .parseInt(xkProperties
                                .getProperty(XKProperties.XK_SESSION_VALID_TIME));
                
                // `Boolean.valueOf` is true only for "true" in any case; a missing property gives
                // false.
                XKConstants.XKCIPHER_MODE = Boolean
                        .valueOf(xkProperties
                                .getProperty(XKProperties.XK_USE_CIPHER_MODE));
                
                mLogger.info(" :: Success loading xecure keypad properties.");
                mLogger.info("    SessionTime config : ("
                        + XKConstants.SESSION_VALIDTIME + ")sec");
                if (XKConstants.XKCIPHER_MODE) {
                	
                	XKLicenseChecker licenseContents = null;
                   
					try {
						String aPath = xkProperties.getProperty(XKProperties.XK_LICENSE_PATH);
						String aWrapperPath = xkProperties.getProperty(XKProperties.XK_WRAPPER_PATH);
						// The wrapper path is stored before the license is read.
						XKConstants.XKCipher.WRAPPER_PATH = aWrapperPath;
						
						mLogger.info(" license file path : " + aPath);
						mLogger.info(" wrapper file path : " + XKConstants.XKCipher.WRAPPER_PATH);
						
						licenseContents = new XKLicenseChecker(aPath);
						
					} catch (FileNotFoundException e) {
						mLogger.error("Check the License.. ",
					            new XKException(
					            		XKErrorCode.LICENSE_CHECK_ERROR_NOT_FOUND_FILE));
					} catch (Exception e) {
						mLogger.error("Check the License.. ",
					            new XKException(
					            		XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_LICENSE));
					}
					
				  
		            // These checks only log errors, so startup goes on after a failed check.
		            if(!licenseContents.getProductName().equals("xecurekeypad"))
		            	mLogger.error("Check the License.. ",
					            new XKException(
					            		XKErrorCode.LICENSE_CHECK_ERROR_INVALID_PD_NAME));
		            
		            // A valid date of 0 is the special case. Otherwise both dates are compared as
		            // whole numbers, and a stored number below today's logs an expiry error.
		            if(Integer.parseInt(licenseContents.getValidDate()) == 0){
		            	 mLogger.info(":: The limited term License ::");
		            }
		            else if(Integer.parseInt(licenseContents.getValidDate()) < Integer.parseInt(Utils.getStringDate())){
		            	mLogger.error("Check the License.. ",
					            new XKException(
					            		XKErrorCode.LICENSE_CHECK_ERROR_EXFIREED, 
					            		licenseContents.getValidDate()));
		            }
		                
		            try {
						// The license's system id must equal the MAC address reported by
						// `XSysIDGenerator`.
						if(!XSysIDGenerator.getMacAddress().equals(licenseContents.getSystemId())){
						    mLogger.error("Check the License.. ",
							            new XKException(
							            		XKErrorCode.LICENSE_CHECK_ERROR_INVALID_SYS_ID));
						}
					} catch (IOException e) {
						mLogger.error("Check the License.. ",
					            new XKException(
					            		XKErrorCode.LICENSE_CHECK_ERROR_FAIED_CONFIRM_SYS_ID));
					}
                    
                    mLogger.info("----------------------------------------");
                    mLogger.info(" the xecurekeypad license was verified ");
                    mLogger.info("----------------------------------------");

                    if (XKConstants.XKCIPHER_MODE) {
                        mLogger.info("[XCipherClass ................ ]");
						// The class named by the license is created with its no-argument
						// constructor and kept in a static field for other code to use.
						XKConstants.XKCipher.WRAPPERCLASS = licenseContents.getCipherClass();
						try {
							XKConstants.XKCipher.INSTANCE = (XKConstants.XKCipher.WRAPPERCLASS).newInstance();
						} catch (InstantiationException e) {
							mLogger.error(" Decrypting.. XCipherClass",
							            new XKException(
									            		XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
						} catch (IllegalAccessException e) {
							mLogger.error(" Decrypting.. XCipherClass",
						            new XKException(
								              XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
						}            
                    }
                }
                else {
                    try {
                    	// Without cipher mode, the native wrapper must load.
                    	// `UnsatisfiedLinkError` means the native library could not be linked, and
                    	// startup stops.
                    	new XKWrapper();
                    }
                    catch (UnsatisfiedLinkError aException) {
                        mLogger.error(" >> XKService load failed", new XKException(XKErrorCode.JNI_ERROR_LOAD_FAILED, aException));
                        return;
                    }
                    catch (Exception aException) {
                        mLogger.error(" >> XKService load failed", new XKException(XKErrorCode.JNI_ERROR_LOAD_FAILED, aException));
                        return;
                    }
                }
            }
			
            // Once the flag is set, later runs skip the certificate step.
            if (XKConstants.INITIALIZED == false) {
				// The real path is stored before loading so the config manager holds it during the
				// load.
				XKConfigManager.getInstance().setRealPath(pRealPath);

				try {
					// A non-zero return means failure. It is thrown and caught here so the method
					// returns with the flag still false.
					if (XKConfigManager.getInstance().certAndKeyLoading(
							pRealPath) != 0)
						throw new XKException(XKErrorCode.FAIL_TO_POLICY_SETTING);
					mLogger.info(" >> Success policy setting");
				} catch (XKException e) {
					e.printStackTrace();
					return;
				}

				// Set only after certificate and key loading succeeds.
				XKConstants.INITIALIZED = true;
            }
        }
        catch (FileNotFoundException ex) {
            mLogger.error(" >> xk properties file not found. check property file!" + ex);
        } 
        catch (IOException ex) {
            mLogger.error(" >> xk properties file IOException!", ex);
        } 
        catch(Exception e) {
            // Also catches failures to parse the properties, which stop startup at that point.
            mLogger.error(" >> xk Exception!", e);
            e.printStackTrace();
        }
    }   
}
