package unnamed;

import android.os.Bundle;

import com.welrerio.panguso.service.BkService;

public class ServiceWrapper {
	
	final BkService service;

	public ServiceWrapper(BkService service) {
		super();
		
		this.service = service;
	}

	/**
	 * Passes the data and code on to the service
	 * @param data
	 * @param opCode
	 */
	public void handle(final Bundle data, final int opCode) {
	    service.sendMessage(data, opCode);
	}
}
