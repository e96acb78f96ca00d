/*
 * Sends POST requests to a game server and decodes its replies. Each of the three post methods
 * writes seven UTF strings as the body, reads the whole response into memory and returns its
 * leading UTF string. The two record variants then read a length-prefixed list of binary records
 * after that string and write them to an RMS record store. The static busy flag makes a call that
 * starts while another is running return null without sending anything. splitString and parseTable
 * turn counted text replies into rows and cells, and getRecordCount and getRecord read stored
 * records back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class ServerLink {
	
	/**
	 * Gives access to the start screen, whose selectedMode picks the URL and whose map buffers
	 * postAndSaveRecords fills.
	 */
	Hero app;


	String serverAddress = "203.0.113.10:38889"; /**主服务器地址******/
	String backupAddress = "10.0.0.172:80";
	

	/**
	 * Both URLs are built when the fields are initialized, so the constructor rebuilds a URL
	 * whenever a property replaces its address.
	 */
	String serverUrl = "http://" + serverAddress + "/tSixServer/";
	String backupUrl = "http://" + backupAddress + "/tSixServer/";
	/**
	 * Static, so it is shared by every ServerLink; each post method sets it on entry and clears it
	 * before returning.
	 */
	static boolean busy;
	
	ServerLink(Hero app) {
		this.app = app;
		busy = false;
		// the settings hero.server and hero.gateway point the two addresses elsewhere
		if (System.getProperty("hero.server") != null) {
			serverAddress = System.getProperty("hero.server");
			serverUrl = "http://" + serverAddress + "/tSixServer/";
		}
		if (System.getProperty("hero.gateway") != null) {
			backupAddress = System.getProperty("hero.gateway");
			backupUrl = "http://" + backupAddress + "/tSixServer/";
		}
	}

	// reads a count or size that must fit in the bytes still left in the response
	private static int readLength(DataInputStream in, int unitSize)
			throws IOException {
		int n = in.readInt();
		// Dividing available() by unitSize, rather than multiplying n, cannot overflow an int. For
		// example, with 10 bytes left and unitSize 4, the largest accepted n is 2. Negative values
		// are also rejected, so callers can allocate arrays of size n directly.
		if (n < 0 || n > in.available() / unitSize) {
			throw new IOException("invalid length: " + n);
		}
		return n;
	}

	// the element count is written from index 3 up to the first separator
	static String[] splitString(String fullstring, char separator) {
		int quantity = 0;
		int quantityIndex = 0;
		int fromIndex = 0;
		// Setting i to the length ends the scan at the first separator after index 2, which marks
		// the end of the count.
		for (int i = 3; i < fullstring.length(); i++) {
			if (fullstring.charAt(i) == separator) {
				fromIndex = i;
				i = fullstring.length();
			}
		}
		// Example: for "abc3|x|y|z" with '|', fromIndex is 4 and quantity is 3.
		quantity = Integer.parseInt(fullstring.substring(3, fromIndex));
		// A count below 1 gives null rather than an empty array, so callers must check for null.
		if (quantity < 1)
			return null;
		int[] separatorIndexs = new int[quantity];
		String[] r = new String[quantity];

		for (int i = fromIndex; i < fullstring.length(); i++) {
			// Only the first quantity separators are recorded, starting with the one that ends the
			// count; any later separators stay inside the last element.
			if (quantityIndex < quantity && fullstring.charAt(i) == separator) {
				separatorIndexs[quantityIndex++] = i;
			}
		}
		// Each element but the last lies between two recorded separators. In the example,
		// separators at 4, 6 and 8 give "x" and "y".
		for (int i = 0; i < quantity - 1; i++) {
			r[i] = fullstring.substring(separatorIndexs[i] + 1,
					separatorIndexs[i + 1]);
		}
		// The last element runs from the last recorded separator to the end of the string, giving
		// "z" in the example.
		r[quantity - 1] = fullstring.substring(
				separatorIndexs[quantityIndex - 1] + 1, fullstring.length());
		return r;
	}

	/**
	 * Returns the first UTF string of the reply. It returns null when busy was set or when any I/O
	 * step fails, because those failures are only printed.
	 */
	final String postRequest(String url, String param1, String param2,
			String param3, String param4, String param5, String param6,
			String param7) {
		HttpConnection httpConnection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		String res = null;
		if (!busy) {
			busy = true;
			try {

				// app.startScreen must already exist. selectedMode 1 uses serverUrl and any other
				// value uses backupUrl, while X-Online-Host always names serverAddress.
				if (app.startScreen.selectedMode == 1) {
					httpConnection = (HttpConnection) Connector.open(serverUrl
							+ url);
				} else {
					httpConnection = (HttpConnection) Connector.open(backupUrl
							+ url);
				}
				httpConnection.setRequestMethod(HttpConnection.POST);
				httpConnection.setRequestProperty("X-Online-Host", serverAddress);
				httpConnection.setRequestProperty("IF-Modified-Since",
						"15 Oct 2003 08:47:14 GMT");
				httpConnection.setRequestProperty("User-Agent",
						"Profile/MIDP-1.0 Configuration/CLDC-1.0");
				httpConnection.setRequestProperty("Content-Language", "en-CA");
				httpConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				ByteArrayOutputStream outputBytes = null;

				outputBytes = new ByteArrayOutputStream();
				DataOutputStream outputDataStream = new DataOutputStream(
						outputBytes);
				
				
				// writeUTF prefixes each string with a two-byte length, so the server can read the
				// seven values back in this order; writeUTF rejects null, so every parameter must
				// be non-null.
				outputDataStream.writeUTF(param1);
				outputDataStream.writeUTF(param2);
				outputDataStream.writeUTF(param3);
				outputDataStream.writeUTF(param4);
				outputDataStream.writeUTF(param5);
				outputDataStream.writeUTF(param6);
				outputDataStream.writeUTF(param7);
				byte resByte[] = outputBytes.toByteArray();
				outputStream = httpConnection.openDataOutputStream();

				outputStream.write(resByte, 0, resByte.length);

				inputStream = new DataInputStream(
						httpConnection.openInputStream());

				ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
				int ch;
				// getLength returns -1 when the server sends no content length. In that case the
				// body is read byte by byte until end of stream; otherwise exactly len bytes are
				// read.
				int len = (int) httpConnection.getLength();
				byte resData[] = null;
				if (len != -1) {
					resData = new byte[len];
					inputStream.readFully(resData);
				} else {
					while ((ch = inputStream.read()) != -1) {
						inputBytes.write(ch);
					}
					resData = inputBytes.toByteArray();
					inputBytes.close();
				}
				ByteArrayInputStream b = new ByteArrayInputStream(resData);
				DataInputStream dataInputStream = new DataInputStream(b);
				// Anything in the body after this first UTF string is ignored here.
				res = dataInputStream.readUTF();

			}

			catch (IOException e) {
				e.printStackTrace();
			}

			finally {
				// Each close is guarded by a null check, because a failure can happen before a
				// stream or the connection was opened.
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
					if (httpConnection != null)
						httpConnection.close();
				} catch (IOException e) {
				}

			}
		}

		busy = false;

		return res;
	}

	/**
	 * Rows come from splitString with rowSign and cells from splitString with columnSign, so the
	 * whole text and every row must carry the three leading characters and count that splitString
	 * expects. Null contents or a row count below 1 give null.
	 */
	final String[][] parseTable(String contents, int columnCount, char rowSign,
			char columnSign) {
		if (contents != null) {
			String[] rowStrings = null;
			String[][] res = null;
			rowStrings = splitString(contents, rowSign);
			if (rowStrings == null)
				return null;
			res = new String[rowStrings.length][columnCount];
			for (int i = 0; i < rowStrings.length; i++) {
				String[] cells = null;
				cells = splitString(rowStrings[i], columnSign);
				// Each row has exactly columnCount slots: extra cells are dropped and missing ones
				// stay null. For example, columnCount 3 with a two-cell row leaves res[i][2] null.
				for (int j = 0; j < columnCount && j < cells.length; j++) {
					res[i][j] = cells[j];
				}
			}
			return res;
		} else {
			return null;
		}
	}

	/**
	 * A null string counts as zero occurrences.
	 */
	static int countChar(String s, char c) {
		int r = 0;

		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == c) {
					r++;
				}
			}
		}
		return r;
	}

	/**
	 * Sends the same request as postRequest. It then reads a record list that follows the reply
	 * string and writes each record into the store named rms_name, creating the store if it is
	 * absent.
	 */
	final String postRequestWithRecords(String url, String param1,
			String param2, String param3, String param4, String param5,
			String param6, String param7, String rms_name) {
		HttpConnection httpConnection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		String res = null;
			if (!busy) {
				busy = true;
			try {

				if (app.startScreen.selectedMode == 1) {
					httpConnection = (HttpConnection) Connector.open(serverUrl
							+ url);
				} else {
					httpConnection = (HttpConnection) Connector.open(backupUrl
							+ url);
				}
				httpConnection.setRequestMethod(HttpConnection.POST);
				httpConnection.setRequestProperty("X-Online-Host", serverAddress);
				httpConnection.setRequestProperty("IF-Modified-Since",
						"15 Oct 2003 08:47:14 GMT");
				httpConnection.setRequestProperty("User-Agent",
						"Profile/MIDP-1.0 Configuration/CLDC-1.0");
				httpConnection.setRequestProperty("Content-Language", "en-CA");
				httpConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				ByteArrayOutputStream outputBytes = null;

				outputBytes = new ByteArrayOutputStream();
				DataOutputStream outputDataStream = new DataOutputStream(
						outputBytes);
				outputDataStream.writeUTF(param1);
				outputDataStream.writeUTF(param2);
				outputDataStream.writeUTF(param3);
				outputDataStream.writeUTF(param4);
				outputDataStream.writeUTF(param5);
				outputDataStream.writeUTF(param6);
				outputDataStream.writeUTF(param7);
				byte resByte[] = outputBytes.toByteArray();
				System.gc();
				outputStream = httpConnection.openDataOutputStream();
				System.gc();
				outputStream.write(resByte, 0, resByte.length);

				try {
					// Waits half a second after writing before opening the response; an interrupt
					// only prints its trace and the read continues.
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				inputStream = new DataInputStream(
						httpConnection.openInputStream());
				
				ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
				int ch;
				int len = (int) httpConnection.getLength();
				byte resData[] = null;
				if (len != -1) {
					resData = new byte[len];
					inputStream.readFully(resData);
				} else {
					while ((ch = inputStream.read()) != -1) {
						inputBytes.write(ch);
					}
					resData = inputBytes.toByteArray();
					inputBytes.close();
				}

				ByteArrayInputStream b = new ByteArrayInputStream(resData);
				DataInputStream dataInputStream = new DataInputStream(b);
				res = dataInputStream.readUTF();

				// After the reply string the body holds a four-byte record count, then one
				// four-byte size per record, then the record bytes in the same order.
				int recordNumber = readLength(dataInputStream, 4);

				if (recordNumber > 0) {
					int[] record_sizes = new int[recordNumber];
					byte[] saveBytes = null;
					RecordStore rs = null;
					try {
						rs = RecordStore.openRecordStore(rms_name, true);
						for (int j = 0; j < recordNumber; j++) {
							// Each size may not exceed the bytes still left, since its unit is one
							// byte.
							record_sizes[j] = readLength(dataInputStream, 1);
							// An empty record is added for every entry before any data is read, so
							// the records exist when setRecord fills them.
							rs.addRecord(null, 0, 0);
						}
						for (int j = 0; j < recordNumber; j++) {
							saveBytes = new byte[record_sizes[j]];
							dataInputStream.read(saveBytes, 0,
									saveBytes.length);
							// RMS record IDs start at 1, so j + 1 addresses the j-th record only
							// in a store that started empty.
							rs.setRecord(j + 1, saveBytes, 0, saveBytes.length);
						}

					} catch (Exception e) {
						// A store failure is only printed; the reply string read earlier is still
						// returned.
						e.printStackTrace();
					} finally {
						try {
							if (rs != null)
								rs.closeRecordStore();
						} catch (Exception e) {
						}
					}

				}

			}

			catch (IOException e) {
				
				e.printStackTrace();
			}

			finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
					if (httpConnection != null)
						httpConnection.close();
				} catch (IOException e) {
				}

			}
				}
			
				busy = false;
		

		return res;
	}
	
	
	/**
	 * Opens the named store, creating it if needed, and returns its number of records; any failure
	 * gives 0.
	 */
	public static int getRecordCount(String record_name)
    {
		int record_count=0; 
		RecordStore record_store=null;
       try
       {
           record_store = RecordStore.openRecordStore(record_name,true);
           record_count=record_store.getNumRecords();
           record_store.closeRecordStore();
       }catch(Exception err)
       {
    	   record_count=0;
           //记录管理系统异常
       }
       return record_count;    
   }


   /**
    * Returns the bytes of the record with the given ID, counted from 1 as RMS assigns them, or
    * null if it cannot be read. Opening with create set to true leaves an empty store behind if
    * none existed.
    */
   public static byte[] getRecord(int record_id,String record_name)
   {
	   RecordStore record_store=null;
       byte[] buf=null;
       try
       {
           record_store = RecordStore.openRecordStore(record_name,true);
           buf =record_store.getRecord(record_id);
           record_store.closeRecordStore();
       }catch( Exception err)
       {
           //记录管理系统异常
       }
       return buf;
  }
   
   /**
    * Works like postRequestWithRecords, but passes the reply string to the start screen and
    * replaces the named store. It also keeps the first map_number records in memory as mapChunks
    * instead of storing them.
    */
   final String postAndSaveRecords(String url, String param1, String param2,
			String param3, String param4, String param5, String param6,
			String param7, String rms_name) {
		HttpConnection httpConnection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		String res = null;
		if (!busy) {
			busy = true;
			try {
			
				if (app.startScreen.selectedMode == 1) {

					httpConnection = (HttpConnection) Connector.open(serverUrl
							+ url);
				} else {
					httpConnection = (HttpConnection) Connector.open(backupUrl
							+ url);
				}
				httpConnection.setRequestMethod(HttpConnection.POST);
				httpConnection.setRequestProperty("X-Online-Host", serverAddress);
				httpConnection.setRequestProperty("IF-Modified-Since",
						"15 Oct 2003 08:47:14 GMT");
				httpConnection.setRequestProperty("User-Agent",
						"Profile/MIDP-1.0 Configuration/CLDC-1.0");
				httpConnection.setRequestProperty("Content-Language", "en-CA");
				httpConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				ByteArrayOutputStream outputBytes = null;

				outputBytes = new ByteArrayOutputStream();
				DataOutputStream outputDataStream = new DataOutputStream(
						outputBytes);
				outputDataStream.writeUTF(param1);
				outputDataStream.writeUTF(param2);
				outputDataStream.writeUTF(param3);
				outputDataStream.writeUTF(param4);
				outputDataStream.writeUTF(param5);
				outputDataStream.writeUTF(param6);
				outputDataStream.writeUTF(param7);
				byte resByte[] = outputBytes.toByteArray();
				outputStream = httpConnection.openDataOutputStream();

				outputStream.write(resByte, 0, resByte.length);

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				inputStream = new DataInputStream(
						httpConnection.openInputStream());
				
				ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
				int ch;
				int len = (int) httpConnection.getLength();
				byte resData[] = null;
				if (len != -1) {
					resData = new byte[len];
					inputStream.readFully(resData);
				} else {
					while ((ch = inputStream.read()) != -1) {
						inputBytes.write(ch);
					}
					resData = inputBytes.toByteArray();
					inputBytes.close();
				}

				ByteArrayInputStream b = new ByteArrayInputStream(resData);
				DataInputStream dataInputStream = new DataInputStream(b);
				res = dataInputStream.readUTF();

				// The reply string goes to parseGameData before the record list is read and before
				// map_number is computed from imageCounts.
				if (res != null)
					app.startScreen.parseGameData(res);
				int recordNumber = readLength(dataInputStream, 4);

				if (recordNumber > 0) {
					int[] record_sizes = new int[recordNumber];
					byte[] saveBytes = null;
					RecordStore rs = null;
					boolean flag = true;
					try {
						// an existing store is deleted before it is rewritten
						try {
							// Opening without create tests whether the store exists: the exception
							// clears flag, and only a store that exists is closed and deleted.
							rs = RecordStore.openRecordStore(rms_name, false);

						} catch (Exception e) {

							flag = false;
						} finally {
							if (flag) {
								try {
									rs.closeRecordStore();
									RecordStore.deleteRecordStore(rms_name);
								} catch (RecordStoreNotOpenException rsno) {

								} catch (RecordStoreException rse) {

								}

							}
						}
						try {
							// Reopening with create set to true gives an empty store, so its
							// record IDs start again at 1, which the index + 1 below relies on.
							rs = RecordStore.openRecordStore(rms_name, true);
						} catch (RecordStoreException e) {

						}
						for (int j = 0; j < recordNumber; j++) {
							record_sizes[j] = readLength(dataInputStream, 1);
						}
						// the first records are map data kept in memory, the rest are stored
						int map_number = 2 + app.startScreen.imageCounts[0]
								+ app.startScreen.imageCounts[1];
						// Example: with imageCounts of 3 and 4, map_number is 9, so a reply with
						// 12 records puts 9 into mapChunks and stores 3. Fewer than 9 records, or
						// a mapChunks array shorter than 9, stops before anything is kept.
						if (map_number > recordNumber
								|| map_number > app.startScreen.mapChunks.length) {
							throw new IOException("invalid record count: "
									+ recordNumber);
						}
						for (int j = 0; j < map_number; j++) {
							app.startScreen.mapChunks[j] = new byte[record_sizes[j]];
							dataInputStream.read(app.startScreen.mapChunks[j],
									0, app.startScreen.mapChunks[j].length);
						}
						for (int j = map_number; j < recordNumber; j++) {
							// Empty records are added first, so IDs 1 onward exist before
							// setRecord fills them.
							rs.addRecord(null, 0, 0);
						}
						saveBytes = null;
						// index starts at 0 for the stored part, so reply record map_number
						// becomes store record 1.
						int index = 0;
						for (int j = map_number; j < recordNumber; j++) {
							saveBytes = new byte[record_sizes[j]];
							dataInputStream.read(saveBytes, 0, saveBytes.length);
							rs.setRecord(index + 1, saveBytes, 0, saveBytes.length);
							index++;

						}
					} catch (Exception e) {
						// A failure while saving is printed and the store is closed; the reply
						// string is still returned.
						e.printStackTrace();
					} finally {
						try {
							if (rs != null)
								rs.closeRecordStore();
						} catch (Exception e) {
						}
					}
				

				}

			}

			catch (IOException e) {
				e.printStackTrace();
			}

			finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
					if (httpConnection != null)
						httpConnection.close();
				} catch (IOException e) {
				}

			}
		}
		busy = false;

		return res;
	}
    
}
