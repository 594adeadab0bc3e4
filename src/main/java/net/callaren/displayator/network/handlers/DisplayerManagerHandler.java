/*
 * Turns incoming calls that carry plain values into calls on the ViewsManagerPanel singleton,
 * which each method fetches afresh. Displayer ids double as URL strings: a known id is looked up
 * in the panel, and an unknown one is wrapped in a PanaceaProxy built for the Displayer interface.
 * Every method returns 0.
 */
package net.callaren.displayator.network.handlers;

import java.awt.Dimension;
import java.net.URL;

import net.callaren.displayator.core.Displayer;
import net.callaren.displayator.core.DisplayerManager;
import net.callaren.displayator.core.implementation.ViewsManagerPanel;
import net.callaren.displayator.core.proxy.PanaceaProxy;

public class DisplayerManagerHandler{
   /**
    * Overwritten on each call, so it only holds whatever the latest call fetched.
    */
   DisplayerManager manager;
   public int setPictureInfo(int width, int height, byte[] imageData){
      manager = ViewsManagerPanel.getInstance();
      manager.setPictureInfo(new Dimension(width, height), imageData);
      return 0;
   }
   
   public int displayerResized(String displayerId,int newWidth, int newHeight){
      manager = ViewsManagerPanel.getInstance();
      // The cast is needed because getDisplayer belongs to the panel class, not to the
      // DisplayerManager type.
      Displayer d = ((ViewsManagerPanel)manager).getDisplayer(displayerId);
      if(d==null){
         try{
            System.out.println("==== could not find the displayer, creating the proxy");
            d=new PanaceaProxy(Displayer.class,new URL(displayerId));
         }catch(Exception ex){
            ex.printStackTrace();
         }
      }
      manager.displayerResized(d, new Dimension(newWidth, newHeight));
      return 0;
   }
   
   public int receiveDisplayers(Object[] displayers){
      ViewsManagerPanel managerImpl = ViewsManagerPanel.getInstance();
      // One slot per received address, in the same order.
      Displayer[] disps = new Displayer[displayers.length];
      System.out.println("received "+ displayers.length + " displayer addresses" );
      for (int i=0;i<displayers.length;i++){
         // Each element must be a String, or the cast throws ClassCastException.
         String adress=(String)displayers[i];
         System.out.println("address = "+adress);
         Displayer d=managerImpl.getDisplayer(adress);
         if(d==null){
            try{
               System.out.println("trying to connect to "+adress);
               disps[i]=new PanaceaProxy(Displayer.class,new URL(adress));
               // Registering the new proxy lets later calls with the same address, such as
               // displayerResized, find it instead of building another.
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
