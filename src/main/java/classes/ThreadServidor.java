/*
 * Serves one player's connection for the Servidor. It registers the socket's output stream in the
 * shared client list and stores the first Mensagem as the player's name if its code is 15, then
 * loops reading messages. Each code may change the shared Logica or confirmation list and produce
 * a reply for the other client, for both clients or only for the sender. Registration,
 * confirmations, routing and cleanup all lock on the client list. On code 10, end of stream or any
 * error, the finally block unregisters the player and closes everything.
 */
package classes;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class ThreadServidor extends Thread {

    /**
     * Deserialization allowlist: classes from the classes package, java.lang and ArrayList pass,
     * and the trailing !* rejects every other class.
     */
    private static final ObjectInputFilter FILTRO_ENTRADA =
            ObjectInputFilter.Config.createFilter("classes.*;java.lang.*;java.util.ArrayList;!*");

    private Socket conexao;
    private ArrayList<ObjectOutputStream> clientes;
    private ArrayList<Mensagem> nomes;
    private ArrayList<Integer> confirmacoes;
    private Mensagem nome;
    private Logica logicaJogo;
    private Servidor pai;

    public ThreadServidor(Socket c, ArrayList<ObjectOutputStream> cli, ArrayList<Mensagem> n, Logica log, Servidor s, ArrayList<Integer> conf) {
        conexao = c;
        clientes = cli;
        nomes = n;
        nome = null;
        logicaJogo = log;
        pai = s;
        confirmacoes = conf;
    }

    public void run() {

        ObjectInputStream fluxoEntrada = null;
        ObjectOutputStream fluxoSaida = null;

        try {

            fluxoEntrada = new ObjectInputStream(conexao.getInputStream());
            fluxoEntrada.setObjectInputFilter(FILTRO_ENTRADA);
            // The input stream is built first, so its constructor waits for the client's stream
            // header before this side sends its own.
            fluxoSaida = new ObjectOutputStream(conexao.getOutputStream());
            synchronized (clientes) {
                clientes.add(fluxoSaida);
            }

            nome = (Mensagem) fluxoEntrada.readObject();
            if (nome != null) {
                if (nome.codigo == 15) {
                    synchronized (clientes) {
                        // nomes segue a ordem de clientes, ainda que o segundo nome chegue antes
                        nomes.add(Math.min(clientes.indexOf(fluxoSaida), nomes.size()), nome);
                        System.out.println(nome.texto + " conectou...");
                        // Once both names are in, each client gets the other's name, the first
                        // with true and the second with false, and the game and rematch
                        // confirmations are reset.
                        if (nomes.size() == 2) {
                            clientes.get(0).writeObject(new Mensagem(15, nomes.get(1).texto, true, null));
                            clientes.get(1).writeObject(new Mensagem(15, nomes.get(0).texto, false, null));
                            logicaJogo.reiniciar();
                            confirmacoes.clear();
                        }
                    }
                }
            } else {
                // A null first object ends the thread at once; the finally block still unregisters
                // the stream.
                return;
            }

            while (true) {

                Mensagem recebida = (Mensagem) fluxoEntrada.readObject();

                Mensagem enviada = null;

                switch (recebida.codigo) {

                    case 10: //saiu
                        break;

                    case 50: //mover
                        // The move is applied only when the sender's jogador flag matches the
                        // current turn. A reply carrying the board, the turn and the
                        // getPecasComidas value is built only when mover returns 0; otherwise
                        // nothing is sent.
                        if (recebida.jogador == logicaJogo.getJogadorDaVez()) {
                            int resposta = logicaJogo.mover(recebida.origemX, recebida.origemY, recebida.destinoX, recebida.destinoY);
                            if (resposta == 0) {
                                enviada = new Mensagem(50, recebida.origemX, recebida.origemY, recebida.destinoX, recebida.destinoY, logicaJogo.getTabuleiro(), logicaJogo.getJogadorDaVez(), logicaJogo.getPecasComidas());
                            }
                        }
                        break;
                    case 85: //maior caminho, respondido só a quem pediu
                        ArrayList<String> maiorCaminho = logicaJogo.testa();
                        // An empty list leaves enviada null, so no reply goes out.
                        if (maiorCaminho.size()>0) {
                            enviada = new Mensagem(85,"",false,maiorCaminho);
            
                        }
                        break;

                    case 100: //mensagem
                        enviada = recebida;
                        break;

                    case 200: //jogar novamente
                        synchronized (clientes) {
                            // The flag maps to 1 or 0, so each side counts only once. A true
                            // sender gives [1] and a repeat keeps [1]; a false sender then gives
                            // [1, 0], and size 2 resets the game and echoes the request to both
                            // clients.
                            if (!confirmacoes.contains(recebida.jogador ? 1 : 0)) {
                                confirmacoes.add(recebida.jogador ? 1 : 0);
                            }
                            if (confirmacoes.size() == 2) {
                                logicaJogo.reiniciar();
                                confirmacoes.clear();
                                enviada = recebida;
                            }
                        }
                        break;

                    case 215:
                        enviada = recebida;
                        break;

                    case 230:
                        logicaJogo.reiniciar();
                        confirmacoes.clear();
                        enviada = recebida;
                        break;

                    case 250:
                        logicaJogo.reiniciar();
                        confirmacoes.clear();
                        enviada = recebida;
                        break;

                }

                // Routing works like this: codes 100, 215, 230 and 250 go to every client except
                // the sender, codes 50 and 200 go to all clients, and code 85 goes only to the
                // sender. Calling reset after each write clears the stream's record of sent
                // objects, so a later write of the same, changed object is serialized again rather
                // than sent as a back-reference.
                synchronized (clientes) {
                    if (enviada != null) {
                        if (recebida.codigo == 100 || recebida.codigo == 215 || recebida.codigo == 230 || recebida.codigo == 250) {
                            for (ObjectOutputStream saidaCli : clientes) {
                                if (saidaCli != fluxoSaida) {
                                    saidaCli.writeObject(enviada);
                                    saidaCli.flush();
                                    saidaCli.reset();
                                }
                            }
                        }else if (recebida.codigo == 50 || recebida.codigo == 200) {
                            for (ObjectOutputStream saidaCli : clientes) {
                                saidaCli.writeObject(enviada);
                                saidaCli.flush();
                                saidaCli.reset();
                            }
                        }else if (recebida.codigo == 85) {
                            fluxoSaida.writeObject(enviada);
                            fluxoSaida.flush();
                            fluxoSaida.reset();
                        }
                    }
                }

                // The other client receives a code 100 message carrying the leaver's text, and the
                // leaver gets its own message back. A true jogador flag also calls
                // encerraServidor, which closes the listening socket.
                if (recebida.codigo == 10) {
                    synchronized (clientes) {
                        for (ObjectOutputStream saidaCli : clientes) {
                            if (saidaCli != fluxoSaida) {
                                saidaCli.writeObject(new Mensagem(100, recebida.texto, false, null));
                            } else {
                                saidaCli.writeObject(recebida);
                            }
                            saidaCli.flush();
                            saidaCli.reset();
                        }
                    }
                    if (recebida.jogador == true) {
                        pai.encerraServidor();
                    }
                    System.out.println(nome.texto + " saiu...");
                    break;
                }
            }

        } catch (EOFException eof) {
            // End of stream means the client closed without sending code 10.
            if (nome != null) {
                System.out.println(nome.texto + " saiu...");
            }
        } catch (IOException ex) {
            System.err.println(ex.toString());
        } catch (Exception e) {
            System.err.println(e.toString());
        } finally {
            try {
                synchronized (clientes) {
                    // Removing the stream and name frees the seat that Servidor's accept loop
                    // checks.
                    clientes.remove(fluxoSaida);
                    nomes.remove(nome);
                }
                if (fluxoEntrada != null) {
                    fluxoEntrada.close();
                }
                if (fluxoSaida != null) {
                    fluxoSaida.close();
                }
                conexao.close();
            } catch (IOException ex) {
                System.err.println("finally: " + ex.toString());
            }
        }

    }

}
