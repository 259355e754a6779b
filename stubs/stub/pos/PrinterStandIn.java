/*
 * Stand-in for the terminal's printer service "com.pos.service.printer" and its printer: keeps the
 * text queued for the job, the lines printed, the paper and the settings text. A job started with
 * startPrint finishes a moment later (on the main looper) and reports to the listener registered
 * under the client's token: status 1 when printed, error 2 (out of paper, first argument as
 * PosPrinterEventForwarder reads it) when the paper is out.
 */
package stub.pos;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renletro.printer.PosPrinter;
import com.renletro.printer.PosPrinterListener;
import com.renletro.printer.PosPrinterStub;
import com.renletro.printer.PrintData;
import com.renletro.printer.PrinterInfo;
import com.renletro.printer.PrinterServiceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterStandIn extends PrinterServiceStub {
	private final Printer printer = new Printer();
	private final Map<IBinder, PosPrinterListener> byToken = new HashMap<IBinder, PosPrinterListener>();
	private IBinder lastToken;

	public void setPaper(boolean paper) {
		synchronized (printer) {
			printer.paper = paper;
		}
	}

	public List<String> getPrinted() {
		synchronized (printer) {
			return new ArrayList<String>(printer.printed);
		}
	}

	public String getSettingsText() {
		synchronized (printer) {
			return printer.settings;
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public synchronized PosPrinter getPrinter(int serial, IBinder token) {
		lastToken = token;
		return serial == 0 ? printer : null;
	}

	@Override
	public int getStatus() {
		return 1;
	}

	@Override
	public void fillInfo(int where, PrinterInfo info) {
		info.width = 384;
	}

	@Override
	public PrintData getPrintData(int what) {
		PrintData data = new PrintData();
		printer.fillStatus(data);
		return data;
	}

	/** Connects the client's token to the printer again: its listener gets the job's events. */
	@Override
	public synchronized void registerListener(PosPrinter p, IBinder token) {
		PosPrinterListener listener = byToken.get(token);
		if (listener != null) {
			synchronized (printer) {
				printer.listener = listener;
			}
		}
	}

	class Printer extends PosPrinterStub {
		boolean paper = true;
		String settings = "flag=1";
		int status = 0;
		final List<String> pending = new ArrayList<String>();
		final List<String> printed = new ArrayList<String>();
		PosPrinterListener listener;

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void registerListener(PosPrinterListener l) {
			synchronized (PrinterStandIn.this) {
				if (lastToken != null) {
					byToken.put(lastToken, l);
				}
			}
			synchronized (this) {
				listener = l;
			}
		}

		@Override
		public synchronized void unregisterListener(PosPrinterListener l) {
			if (listener != null && l != null && listener.asBinder() == l.asBinder()) {
				listener = null;
			}
		}

		@Override
		public synchronized void startPrint() {
			status = 2;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					finishJob();
				}
			});
		}

		void finishJob() {
			PosPrinterListener l;
			boolean ok;
			int lines;
			synchronized (this) {
				ok = paper;
				if (ok) {
					printed.addAll(pending);
					status = 1;
				} else {
					status = 4;
				}
				lines = pending.size();
				pending.clear();
				l = listener;
			}
			if (l == null) {
				return;
			}
			try {
				if (ok) {
					l.onStatus(0, lines);
					l.onComplete(0, 1, lines, 384);
				} else {
					l.onError(2, 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public synchronized void setSettings(String text) {
			settings = text;
		}

		@Override
		public synchronized String getSettings() {
			return settings;
		}

		@Override
		public synchronized int printText(String text) {
			pending.add(text);
			return 0;
		}

		@Override
		public synchronized int loadFont(String line) {
			pending.add(line);
			return 0;
		}

		@Override
		public synchronized void fillStatus(PrintData document) {
			document.status = status;
		}

		/** Read by PosPrinter2.getState: 0 idle, 2 printing, 1 done, 4 out of paper. */
		@Override
		public synchronized int getPaperStatus() {
			return status;
		}

		/** Read by PosPrinter2.getPaperStatus: 1 with paper, 0 without. */
		@Override
		public synchronized int getTemperature() {
			return paper ? 1 : 0;
		}

		@Override
		public int printBitmap(String bitmapPath) {
			return -1;
		}

		@Override
		public synchronized int printBarcode(String text) {
			pending.add(text);
			return 0;
		}

		@Override
		public synchronized int printTextAt(String text, int start, int end) {
			pending.add(text.substring(start, end));
			return 0;
		}

		@Override
		public int measureTextAt(String text, int start, int end) {
			return end - start;
		}

		@Override
		public int queryLimit(int type, int id) {
			return 0;
		}

		@Override
		public int cutPaper() {
			return 0;
		}
	}
}
