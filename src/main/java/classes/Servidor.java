/*
 * Runs a game server on its own thread. It accepts TCP connections on the given port and starts a
 * ThreadServidor for each while fewer than two client streams are registered, and it refuses the
 * rest. Every handler shares the stream list and Logica made in run, and the name and confirmation
 * lists made in the constructor. encerraServidor ends the accept loop by closing the listening
 * socket.
 */
package classes;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class Servidor extends Thread {

    private int porta;
    private ArrayList<Mensagem> nomes;
    private ArrayList<Integer> confirmacoes;
    private ServerSocket servidor;
    private boolean continua;

    public Servidor(int numeroPorta) {
        porta = numeroPorta;
        nomes = new ArrayList<Mensagem>();
        confirmacoes = new ArrayList<Integer>();
        continua = true;
    }

    public void run() {
        ArrayList<ObjectOutputStream> clientes = new ArrayList<ObjectOutputStream>();
        Logica logicaJogo = new Logica();

        try {
            servidor = new ServerSocket(porta);
            while (continua == true) {
                Socket conexao = servidor.accept();
                // This counts the streams that handlers have registered, so a seat frees up once a
                // handler's cleanup removes its stream.
                if (clientes.size() < 2) {
                    new ThreadServidor(conexao, clientes, nomes, logicaJogo, this, confirmacoes).start();
                } else {
                    // Uma falha com o recusado não para o servidor
                    try {
                        System.err.println("Fluxo bloqueado");
                        ObjectOutputStream fluxoSaida = new ObjectOutputStream(conexao.getOutputStream());
                        // A refused client gets one code 30 message, then its socket is closed
                        // whether or not the write worked.
                        fluxoSaida.writeObject(new Mensagem(30, "", false, null));
                        fluxoSaida.close();
                    } catch (IOException ex) {
                        System.err.println(ex.toString());
                    } finally {
                        conexao.close();
                    }
                }
            }
        } catch (IOException ex) {

            System.err.println(ex.toString());
            encerraServidor();
        }

    }

    public void encerraServidor() {
        try {
            servidor.close();
            continua = false;
        } catch (Exception ex) {
        }
    }
}
