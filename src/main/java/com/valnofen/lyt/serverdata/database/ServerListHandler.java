/*
 * Keeps the known server instances and the one in use, loaded from ServerDatadbController when the
 * singleton is first created and held in static fields. Callers report failures through
 * problemsOnCurrentInstance and successes through serverOk. Every third failure asks the database
 * controller to change server, and enough failures clear the list and ask ServersListDownloader to
 * check status. get_current_instance hands out the chosen instance or throws LytException, while
 * check moves off the default server or re-chooses after a forced update.
 */
package com.valnofen.lyt.serverdata.database;

import com.valnofen.lyt.protocol.LytException;
import com.valnofen.lyt.protocolserver.LytProtocolServer;
import com.valnofen.lyt.protocolserver.commands.central.ServersListDownloader;
import com.valnofen.lyt.utilities.MyLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

/**
 * this class handle all things related to server, instance of server, first call and server down
 */

public class ServerListHandler {

  private static final int NRETRY_PER_INSTANCE = 3;

  // init of singleton
  private static class Holder {
    /**
     * The nested holder builds the instance on the first getInstance call.
     */
    private static final ServerListHandler INSTANCE = new ServerListHandler();

  }

  private static ArrayList<String> servers = new ArrayList<>();
  private static String current_instance = new String();
  private static boolean forced_update = false;

  /**
   * Counts failures since the last success; reset by serverOk and by a non-empty init_elements.
   */
  int problemsFound=0;
  public static ServerListHandler getInstance() {
    return Holder.INSTANCE;
  }

  private ServerListHandler() {

    servers = ServerDatadbController.getInstance().GetAvailableServer();
    current_instance =ServerDatadbController.getInstance().GetLastUsed();

  }
  public synchronized ArrayList<String> getAllElement(){
    return servers;
  }
  public synchronized void init_elements(ArrayList<String> elements){

    if(elements!=null&& elements.size()>0) {
      servers = elements;
      problemsFound = 0; //you have to reset...
    }
    // Called even when elements is null or empty, in which case the in-memory list keeps its old
    // contents.
    ServerDatadbController.getInstance().InsertElements(elements);
    get_valid_server();
  }

  private String get_valid_server() {

    String retv =new String();

    if (servers.size() != 0) {
      //Using current algorithm is ok
      Random rand = new Random();
      // The choice is made by the database controller, and the result is read back as the last
      // used server.
      ServerDatadbController.getInstance().ChangeServer(); // algoritmo da base dati
      current_instance = ServerDatadbController.getInstance().GetLastUsed();

    }
    return current_instance;
  }

  public synchronized void problemsOnCurrentInstance() {

    MyLog.d("SERVER","problemsOnCurrentInstance");

    // With 4 servers the limit is 12: failures 3, 6 and 9 switch server, and the 12th empties the
    // list and current instance.
    if((++problemsFound) >= servers.size()*NRETRY_PER_INSTANCE) {

      MyLog.d("SERVER","problemsOnCurrentInstance back to root pool");

      servers = new ArrayList<>();
      current_instance = new String();

      ServersListDownloader.getInstance().check_status(true);
    } else {
      if (0 == problemsFound % NRETRY_PER_INSTANCE) {
        MyLog.d("SERVER","problemsOnCurrentInstance switching server...");

        get_valid_server();
      }
    }



  }

  public  synchronized void serverOk(){
    MyLog.d("SERVER", "server OK");
    problemsFound=0;
  }

  public synchronized String get_current_instance() throws LytException {

    if (LytProtocolServer.debug ) {
      return "http://203.0.113.10";
    } else {
      // Both the in-memory list and the database list must be non-empty.
      if (servers.size() == 0 || ServerDatadbController.getInstance().GetAvailableServer().size() == 0) {
        throw new LytException("no server available");
      } else if (current_instance == null || current_instance.isEmpty()) {
        throw new LytException("no server available");

      } else {
        return current_instance;
      }
    }

  }
  public void setForcedUpdate(boolean value){
    forced_update = value;
  }
  public boolean  isForcedUpdate(){
    return forced_update;
  }

  private boolean test_connetcion(String instance ) {
    boolean retv =false;

    try {

      // Waits at most 500 ms; any lookup or I/O error leaves the result false.
      retv = InetAddress.getByName(instance).isReachable(500);

    } catch (UnknownHostException e) {

      e.printStackTrace();

    } catch (IOException e) {
      e.printStackTrace();
    }

    return retv;
  }

  public void check(){

    if (forced_update) {
      // The flag is cleared before choosing, so the next check does not choose again.
      getInstance().setForcedUpdate(false);
      get_valid_server();
    }else{

      if (servers.size() == 0 || ServerDatadbController.getInstance().GetAvailableServer().size() == 0) {
        // no servers known: nothing to switch to

      } else {
        // move away from the default server
        if (current_instance.equals(ServerDatadbController.getInstance().get_default()) == true) {
          current_instance = get_valid_server();
        }
      }
    }

  }

}
