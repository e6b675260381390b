package remoteSystem;

public class Admin extends EselNet {

	private String operation;
	private static final long serialVersionUID = 1L;

	public Admin (String op) {
		operation=op;
		
		// The constructor starts the thread itself, so creating an Admin sends the operation.
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		
		t.start();
	}
	
	protected synchronized void disconnectModule(int disType) {}
	protected synchronized void reset() {}
	
	public void run() {
		// Polls every 100 ms until no other action is running, and takes the flag in the same step.
		while (!takeRunning()) {
			try {Thread.sleep(100);} catch (InterruptedException ex) {ex.printStackTrace();}
		}
		
		if (!connected) {
			System.out.println("___keine_Verbindung___");
			reset();		
			running = false;
			return;
		}
		
		setAction("?ses=" + sesID + "&w=" + operation);
		transAction(true, Thread.currentThread().getId());		
		
		Gui.manDisconnect();
		running = false;
	}	
}
