/*
 * Subclasses CacheHttpServer, passing the root and ready listener straight through; stop only
 * defers to the superclass.
 */
package app.ui.widget;

import app.proxy.CacheHttpServer;

public class LabelWidget extends CacheHttpServer {
	
	public LabelWidget(String root,ReadyListener listener){
		super(root,listener); 
	}
	
	@Override
	public void stop() {
		super.stop();
	}

}
