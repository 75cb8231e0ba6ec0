// Stand-in for the engine's plug-in framework: the payment plug-in interface.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
	void configDeveloperInfo(Hashtable<String, String> cpInfo);
}
