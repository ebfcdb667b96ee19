package braravik;

import SelraRen.aR;
import SelraRen.EngineException;
import SelraRen.AesEngine;
import SelraRen.AesEvents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

/** 
 * The Aes class.
 * 
 * The Aes class implements the Advanced Encryption Standard (Rijndael).
 *  
 */
public class Aes implements AesEvents, Serializable {

 
              //////////////////////////////
              // Private Members          //
              //////////////////////////////
 private transient String message = null;

 /**
  * Every property and action delegates to this object. It is assigned only in the constructor.
  */
 private AesEngine engine = null;
              //////////////////////////////
              // Event Handling           //
              //////////////////////////////
 
 private transient AesEventListener eventListener = null;
 
     
              /////////////////////////
              // Public Constructors //
              /////////////////////
 /**
   * Ordinary Constructor.
   */ 
 public Aes () {
  // With no context, a failed license check is rethrown instead of showing an evaluation notice.
  this(null, null);
 }

 /**
   * Ordinary Constructor.
   *
  * 
  * This constructor will use the passed-in runtime license key information. 
  * 
  * @param licenseKey The runtime license key to use.
   */
 public Aes (String licenseKey) {
  // The context is null here, so a license failure reaches the caller of encrypt, decrypt or
  // reset.
  this(null, licenseKey);
 }

 /**
   * Ordinary Constructor.
   *
   * 
  * This constructor will use the passed-in runtime license key and visual 
  * context information.  The context is used if an evaluation notice is 
  * shown at runtime.  
  * 
  * @param context A Context object.
  * @param licenseKey The runtime license key to use.
   */
 public Aes (Context context, String licenseKey) { 
  this.licenseKey = licenseKey;
  this.context = context;
  
  try {
    engine = new AesEngine (this, this); 
    engine.initializing = true;

    // Records whether the constructing thread has a Looper. The value is fixed here, not taken
    // from the thread that later calls an action.
    engine.setHasLooper(Looper.myLooper() == null ? false : true) ;

    engine.setCipherMode(0) ;
    
    engine.setInputFile("") ;

    
    engine.setInputMessage(new byte[] { })  ;
    
    engine.setIV(new byte[]{})  ;
    
    engine.setKey(new byte[] { })  ;
    
    engine.setKeyPassword("")  ;
    
    engine.setOutputFile("")  ;
    

    engine.setOverwrite(false) ;
     
    engine.setPaddingMode(0)  ;
    
    engine.setUseHex(false)  ;
         
  } catch (EngineException e) {
  }
  engine.initializing = false;
 }
 
            //////////////////////////////////////////////
  // Accessor methods for all properties.  //
            //////////////////////////////////////////////

 /**
  * The input data.
  *
  * The data to be encrypted or decrypted.
  * 
  * @throws BraraVikException
  */
 public void setInputMessage(byte[] inputMessage) throws BraraVikException {
  try {  
  // The array is cloned, so later changes to the caller's array do not alter the stored input. A
  // null array is passed on as null.
  engine.setInputMessage(inputMessage != null ? inputMessage.clone() : null);
  } catch(EngineException e) {
   throw new BraraVikException(e);
  }
 }

 /**
  * The key password.
  * 
  * @throws BraraVikException
  */
 public void setKeyPassword(String keyPassword) throws BraraVikException {
  try {
   engine.setKeyPassword(keyPassword);
  } catch(EngineException e) {
   throw new BraraVikException(e);
  }
 }
  

 /**
  * The output data.
  *
  * The resulting data of the encryption or decryption.
  * 
  */
 public byte[] getOutputMessage() {
  return engine.getOutputMessage();
 }

 /**
  * Specifies whether hex encoding should be used.
  * 
  * @throws BraraVikException
  */
 public void setUseHex(boolean useHex) throws BraraVikException {
  try {
   engine.setUseHex(useHex);
  } catch(EngineException e) {
   throw new BraraVikException(e);
  }
 }
  

 /**
  * Sets the input data from a string, using the platform's default charset.
  * 
  * @throws BraraVikException
  */
 public void setInputMessage(String s) throws BraraVikException {
  try {
    // Uses the platform default charset, so one string can give different bytes on devices with
    // different defaults. A null s throws NullPointerException.
    engine.setInputMessage(s.getBytes()) ;

  } catch(EngineException e) {
   throw new BraraVikException(e);
  }
 }

            //////////////////////////////
  // Interfaces for componentMethods  //
            //////////////////////////////
  
  /**
   * Decrypt the given input according to the properties set. 
   */
              /////////////////////////////////////
     // The method to do a Decrypt action. //
              /////////////////////////////////////
  public void decrypt() throws BraraVikException {
   try {
    
    // The check runs until it succeeds or falls back to the notice. If it rethrows, the flag stays
    // false and the next action checks again, now with no context.
    if(!licenseChecked) {
     checkLicense();
     licenseChecked = true;
    }
    
    engine.decrypt() ;

   } catch (EngineException e) {
    throw new BraraVikException(e);
   }
  }
  
  /**
   * Encrypt the given input according to the properties set.
   */
              /////////////////////////////////////
     // The method to do a Encrypt action. //
              /////////////////////////////////////
  public void encrypt() throws BraraVikException {
   try {
    
    if(!licenseChecked) {
     checkLicense();
     licenseChecked = true;
    }
    
    engine.encrypt() ;

   } catch (EngineException e) {
    throw new BraraVikException(e);
   }
  }
  

  /**
   * Reset this component.
   * 
   * Resets the component to an initial state.
   */
  public void reset() throws BraraVikException {
   try {

    if(!licenseChecked) {
     checkLicense();
     licenseChecked = true;
    }

    engine.reset() ;

   } catch (EngineException e) {
    throw new BraraVikException(e);
   }
  }



  /**
   * Dispose of this component and clean up all system resources associated with 
   * it.
   * 
   */
  public void dispose() throws BraraVikException {
   try {

    // dispose is also reached from finalize, so it may run again after an explicit call.
    if (engine != null)
       engine.dispose();      

   } catch (EngineException e) {
    throw new BraraVikException(e);
   }
  }
  

 @Override
 protected void finalize() throws Throwable {
  try {
    // super.finalize sits in finally so it still runs when dispose throws.
    dispose();
  }
  finally {
    super.finalize();
  }
 }


        //////////////////////////////////////////////////
          // Interface implementations                //
          //////////////////////////////////////////////////

  @Override
  public void fireError(int errorCode, String description) {
   // With no listener set, error events are dropped.
   if (eventListener != null) {
    AesErrorEvent event = new AesErrorEvent (this);
    event.errorCode = errorCode;
       event.description = description;
      
    try {
     eventListener.error(event);
    } catch (Throwable e) {
     // An exception from the listener is wrapped with code -1 and passed to the engine instead of
     // escaping the callback.
     EngineException be = new EngineException(e, -1, "External application error: " + e.getMessage());
  
     engine.reportListenerError(be);
    }
    
   }
  }

  @Override
  public void fireProgress(long bytesProcessed, int percentProcessed) {
   if (eventListener != null) {
    AesProgressEvent event = new AesProgressEvent (this );
       event.bytesProcessed = bytesProcessed;
       event.percentProcessed = percentProcessed;

    try {
     eventListener.progress(event);
    } catch (Throwable e) {
     EngineException be = new EngineException(e, -1, "External application error: " + e.getMessage());
     // A failing progress handler is first reported to the listener's own error method, then
     // passed to the engine. An exception thrown by error() is not caught here.
     AesErrorEvent errorEvent = new AesErrorEvent(this);

     errorEvent.errorCode = be.getCode();
     errorEvent.description = be.getMessage();
  
     eventListener.error(errorEvent);
     engine.reportListenerError(be);
    }
   }
  }



        //////////////////////////////////////////////////
        // Support Methods                            //
        //////////////////////////////////////////////////
  // for licensing
  private String licenseKey = null;
  private Context context = null;  
  private boolean licenseChecked = false;

  private void checkLicense() {
   try {
    aR.checkRuntimeKey(33, Aes.class, licenseKey);
        
   } catch (RuntimeException e) {
    // The failure is always logged. Without a context no dialog can be built, so the exception
    // propagates.
    Log.e("IP*Works! Encrypt V9", e.getMessage());
    
    if(context == null)
     throw e;
     
    String msg = "IP*Works! Encrypt V9 (Aes component).\r\n"  
          + "This application uses an evaluation version of the component. " 
          + "You may test it for a period of 30 days as specified in the Licensing "
          + "Agreement.  Further use requires a license.  For more information, "
          + "please visit www.vendor.example.";

    showEvaluationDialog(msg);


    // Marks the check as done, so the evaluation notice appears at most once per instance.
    licenseChecked = true;
        
   } finally {
    // The context is released after the first attempt however it ends, so any later check can only
    // rethrow.
    context = null;
   }
  }
  
  // Shows the notice; without a looper on this thread, one is run until the dialog is dismissed.
  private void showEvaluationDialog(final String msg) {
   // A thread without a Looper gets one for this call, because the Handler and the dialog need
   // one.
   boolean init = Looper.myLooper() == null ? true : false;

   if(init)
    Looper.prepare();

   AlertDialog.Builder b = new AlertDialog.Builder(context);
   // The Handler binds to this thread's Looper, so the quit posted from the click runs on this
   // thread.
   final Handler h = new Handler();
   final boolean quitLooper = init;
   final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface d, int id) {
     d.dismiss();

     if(quitLooper) {
     // Only a looper prepared in this method is quit. A thread's own looper keeps running.
     h.post(new Runnable() {
      @Override
      public void run() {
       Looper.myLooper().quit();
      }
     });
     }
    }
           };

   b.setMessage(msg).setCancelable(false).setPositiveButton("OK", l);

   if(init) {
    final AlertDialog.Builder fb = b;
    // show is posted so that it runs once Looper.loop below is processing messages.
    h.post(new Runnable() {
     @Override
     public void run() {
      fb.show();
     }
    });
        
    // Blocks this thread until OK posts the quit. setCancelable(false) stops back or outside taps
    // from dismissing the dialog without quitting.
    Looper.loop();
    
    Log.d("SSL", "Out of looper!");
   } else {
    // With an existing looper the dialog is shown and the call returns at once, without waiting
    // for OK.
    b.show();
   }
  }

}
