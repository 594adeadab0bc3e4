package net.callaren.displayator.network.handlers;

import java.awt.Dimension;
import java.net.URL;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.implementation.ViewsManagerPanel;
import net.callaren.displayator.core.proxy.PanaceaProxy;

/**
 * Every method returns 0 whatever happens; failures are only printed, so the return value carries
 * no status.
 */
public class DisplayerManagerHandler{
   DisplayerManager manager;
   // Lazily resolved Displayer class, shared by all proxies created here
   static Class cachedDisplayerClass;
   public int setPictureInfo(int width, int height, byte[] imageData){
      manager = ViewsManagerPanel.getInstance();
      manager.setPictureInfo(new Dimension(width, height), imageData);
      return 0;
   }
   
   public int displayerResized(String displayerId,int newWidth, int newHeight){
      manager = ViewsManagerPanel.getInstance();
      Displayer d = ((ViewsManagerPanel)manager).getDisplayer(displayerId);
      if(d==null){
         try{
            System.out.println("==== could not find the displayer, creating the proxy");
            Class displayerClass = cachedDisplayerClass;
            // Unsynchronized check, so concurrent first calls may each look the class up; they all
            // store the same Class object.
            if(displayerClass==null){
               try{
                  displayerClass=Class.forName("net.callaren.displayator.core.Displayer");
               }catch (ClassNotFoundException e){
                  // An Error passes through the surrounding catch(Exception), so a missing
                  // Displayer class ends the call instead of only being printed.
                  throw new NoClassDefFoundError(e.getMessage());
               }            
               cachedDisplayerClass=displayerClass;
            }
            d=new PanaceaProxy(displayerClass,new URL(displayerId));
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }
      // d is still null here when no displayer matched and the proxy could not be built.
      manager.displayerResized(d, new Dimension(newWidth, newHeight));
      return 0;
   }
   
   /**
    * The array passed on keeps input order and length, and an entry whose proxy fails stays null.
    * Each element must be a String, because the cast sits outside the try.
    */
   public int receiveDisplayers(Object[] displayers){
      ViewsManagerPanel managerImpl = ViewsManagerPanel.getInstance();
      Displayer[] disps = new Displayer[displayers.length];
      System.out.println("received "+ displayers.length + " displayer addresses" );
      for (int i=0;i<displayers.length;i++){
         String adress=(String)displayers[i];
         System.out.println("address = "+adress);
         Displayer d=managerImpl.getDisplayer(adress);
         if(d==null){
            try{
               System.out.println("trying to connect to "+adress);
               int index=i;
               Class displayerClass = cachedDisplayerClass;
               if(displayerClass==null){
                  try{
                     displayerClass=Class.forName("net.callaren.displayator.core.Displayer");
                  }catch (ClassNotFoundException e){
                     throw new NoClassDefFoundError(e.getMessage());
                  }            
                  cachedDisplayerClass=displayerClass;
               }
               disps[index]=new PanaceaProxy(displayerClass,new URL(adress));
               managerImpl.addDisplayer(adress,disps[i]);
            }catch(Exception ex){
               ex.printStackTrace();
            }
         }
         else{
            disps[i]=d;
         }
      }
      managerImpl.receiveDisplayers(disps);
      return 0;
   }
}
