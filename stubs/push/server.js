// Stand-in for the push server (the company's socket.io server cannot be had): a socket.io 2
// server on this machine. Every line typed on its standard input, and the body of every
// POST /send, goes to every connected app as the event "publicmsg" with [{"data": text}].
// Run: node stubs/push/server.js PORT
const http = require('http');

const port = Number(process.argv[2] || 8080);
const server = http.createServer((req, res) => {
  if (req.method === 'POST' && req.url === '/send') {
    let body = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
      res.end(JSON.stringify({ sent: publish(body), clients: io.engine.clientsCount }));
    });
  } else if (req.url === '/clients') {
    res.end(JSON.stringify({ clients: io.engine.clientsCount }));
  } else {
    res.statusCode = 404;
    res.end();
  }
});
const io = require('socket.io')(server);

function publish(text) {
  io.emit('publicmsg', { data: text });
  return text;
}

process.stdin.setEncoding('utf8');
let pending = '';
process.stdin.on('data', (chunk) => {
  pending += chunk;
  let newline;
  while ((newline = pending.indexOf('\n')) >= 0) {
    const line = pending.slice(0, newline).trim();
    pending = pending.slice(newline + 1);
    if (line) {
      publish(line);
    }
  }
});

server.listen(port, '127.0.0.1', () => {
  console.log('push server stand-in on http://127.0.0.1:' + port);
});
